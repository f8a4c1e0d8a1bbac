/*
 * Maps one application user to a Firestore document in the users collection, with each get/set
 * pair a stored field and the FIELD_ constants naming those fields. The role is the int type, and
 * the is-methods classify it by comparing it with ShahConstants values. Some of those methods test
 * for one exact type, while others are range tests that pass every type below a threshold. The id
 * is read and written through getEmailId/setEmailId and kept out of the stored fields.
 */
package com.mimevex.ts.app.drshah.model;

import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/*
The user's role is stored in the db as the int "type" (see the USER_TYPE_ constants)
 */
public class ShahUser {
    public static final String COLLECTION_NAME = "users";
    public static final String FIELD_id = "id";
    public static final String FIELD_uid = "uid";
    public static final String FIELD_name = "name";
    public static final String FIELD_type = "type";
    public static final String FIELD_userProfilePictureUrl = "userProfilePictureUrl";
    public static final String FIELD_mobile = "mobile";
    public static final String FIELD_notes = "notes";
    public static final String FIELD_disabledOn = "disabledOn";
    public static final String FIELD_disabled = "disabled";
    public static final String FIELD_addedById = "addedById";
    public static final String FIELD_addedByEmail = "addedByEmail";

    /**
     * Copies of the ShahConstants role values, taken when the class loads, so callers can compare
     * getType() with ShahUser.USER_TYPE_* directly.
     */
    public static int USER_TYPE_ADMIN = ShahConstants.USER_TYPE_ADMIN;
    public static int USER_TYPE_OWNER = ShahConstants.USER_TYPE_OWNER;
    public static int USER_TYPE_DOCTOR = ShahConstants.USER_TYPE_DOCTOR;
    public static int USER_TYPE_DOCTOR_JUNIOR = ShahConstants.USER_TYPE_DOCTOR_JUNIOR;
    public static int USER_TYPE_RECEPTION = ShahConstants.USER_TYPE_RECEPTION;
    public static int USER_TYPE_RECEPTION_JUNIOR = ShahConstants.USER_TYPE_RECEPTION_JUNIOR;

    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    /**
     * When the user was disabled; null for a user who never was.
     */
    private Date disabledOn;

    private String id;
    private String name;
    private String notes;
    private String addedById, addedByEmail;
    private String mobile;
    private String uid;
    private boolean disabled;
    /**
     * Defaults to 0 on a new instance or when the stored document has no type.
     */
    private int type;
    String userProfilePictureUrl;

    // Empty constructor is required by firestore. Do not match anything with "set. "get" or "is"
    public ShahUser(){}

    public boolean isOwner(){
        return this.type == ShahConstants.USER_TYPE_OWNER;
    }

    public boolean isReception(){
        // True only for types from USER_TYPE_RECEPTION up to USER_TYPE_GUEST-1 inclusive:
        // isReceptionAtleast sets the upper bound and the second test sets the lower bound.
        return isReceptionAtleast() && this.type >= ShahConstants.USER_TYPE_RECEPTION;
    }

    public boolean isReceptionJunior(){
        return this.type == ShahConstants.USER_TYPE_RECEPTION_JUNIOR;
    }

    public boolean isReceptionAny(){
        // Matches only USER_TYPE_RECEPTION exactly; unlike isReception it is not a range test.
        return this.type == ShahConstants.USER_TYPE_RECEPTION;
    }

    public boolean isReceptionAtleast(){
        // Equivalent to type < USER_TYPE_GUEST: every type numerically below the guest value
        // passes, and GUEST itself and anything above it fail.
        return this.type <= ShahConstants.USER_TYPE_GUEST-1;
    }

    public boolean isDoctorAtleast(){
        // Strict bound: USER_TYPE_RECEPTION itself fails, and every smaller type passes.
        return this.type < ShahConstants.USER_TYPE_RECEPTION;
    }

    public boolean isGuest(){
        return this.type == ShahConstants.USER_TYPE_GUEST;
    }


    @Exclude // We need this to exclude the property from firestore serialization/deserialization
    public String getEmailId() {
        return id;
    }

    public void setEmailId(String id) {
        this.id = id;
    }



    public String getUserProfilePictureUrl() {
        return userProfilePictureUrl;
    }

    public void setUserProfilePictureUrl(String userProfilePictureUrl) {
        this.userProfilePictureUrl = userProfilePictureUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getDisabledOn() {
        return disabledOn;
    }

    public void setDisabledOn(Date disabledOn) {
        this.disabledOn = disabledOn;
    }

    public String getAddedById() {
        return addedById;
    }

    public void setAddedById(String addedById) {
        this.addedById = addedById;
    }

    public String getAddedByEmail() {
        return addedByEmail;
    }

    public void setAddedByEmail(String addedByEmail) {
        this.addedByEmail = addedByEmail;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Changes only the flag; disabledOn keeps whatever it held, so both are updated separately.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setName(String name) {
        this.name = name;
    }
}
