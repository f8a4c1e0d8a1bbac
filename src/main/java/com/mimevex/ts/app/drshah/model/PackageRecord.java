package com.mimevex.ts.app.drshah.model;

import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

/**
 * Stored fields that have no matching property are ignored on read, so older or extra fields in a
 * document do not break loading.
 */
@IgnoreExtraProperties
public class PackageRecord implements Serializable {
    public static final String COLLECTION_NAME = "packageRecords";
    public static final String FIELD_id = "id";
    public static final String FIELD_patientId = "patientId";
    public static final String FIELD_packageExpiryDate = "packageExpiryDate";
    public static final String FIELD_amountPaid = "amountPaid";
    public static final String FIELD_notes = "notes";
    public static final String FIELD_addedByEmail = "addedByEmail";
    public static final String FIELD_addedById = "addedById";
    public static final String FIELD_addedDate = "addedDate";
    public static final String FIELD_updatedByEmail = "updatedByEmail";
    public static final String FIELD_updatedDate = "updatedDate";

    /**
     * Left null on first save so the server fills in the creation time. updatedDate is never
     * filled automatically.
     */
    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    private Date updatedDate;

    private String id;
    private String patientId,addedByEmail,addedById,updatedByEmail;
    private Date packageExpiryDate;
    /**
     * Primitive float, so a document without this field reads as 0.
     */
    private float amountPaid;
    private String notes;

    //Default Constructor required by firebase. Dont add any properties starting with get,set,is otherwise they will be considered for auto serialization/deserialization by firebase
    public PackageRecord(){}

    /**
     * Excluded so the formatted display text is not written back as a field. Null dates are handed
     * to the formatter as they are.
     */
    @Exclude
    public String getFormattedPageExpiryDate() {
        return ShahUtils.formatForUserDisplay(this.packageExpiryDate);
    }

    @Exclude
    public String getFormattedAddedDate() {
        return ShahUtils.formatForUserDisplay(this.addedDate);
    }

    /**
     * The id comes from the document reference, not from a stored field, and is null after reading
     * until it is set.
     */
    @Exclude //All properties starting with set,get and is will be considered for serialization and used as fields by firebase. Therefore we should exclude this property since we dont need it as a field to be stored in firestore
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public Date getPackageExpiryDate() {
        return packageExpiryDate;
    }

    public void setPackageExpiryDate(Date packageExpiryDate) {
        this.packageExpiryDate = packageExpiryDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(float amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getAddedByEmail() {
        return addedByEmail;
    }

    public void setAddedByEmail(String addedByEmail) {
        this.addedByEmail = addedByEmail;
    }

    public String getUpdatedByEmail() {
        return updatedByEmail;
    }

    public void setUpdatedByEmail(String updatedByEmail) {
        this.updatedByEmail = updatedByEmail;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getAddedById() {
        return addedById;
    }

    public void setAddedById(String addedById) {
        this.addedById = addedById;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }
}
