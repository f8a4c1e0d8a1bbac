/*
 * Holds one visit's record as a Firestore document in the medicalRecords collection. Firestore
 * builds instances through the no-argument constructor and the setters, and reads them back out
 * through the getters, so each get/set pair is one stored field named by a matching FIELD_
 * constant for queries and updates. The id sits on the object but not among the stored fields. The
 * three formatted-date getters turn the visit, next-visit and added dates into display text
 * through ShahUtils and are not stored.
 */
package com.mimevex.ts.app.drshah.model;

import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable lets the whole record pass as one value through Java serialization; any field added
 * here needs a serializable type or must be marked transient.
 */
public class MedicalRecord implements Serializable {
    /**
     * Firestore derives stored field names from the getter/setter property names, so each FIELD_
     * constant below must stay equal to its property name for queries and updates to hit the right
     * field.
     */
    public static final String COLLECTION_NAME = "medicalRecords";
    public static final String FIELD_id = "id";
    public static final String FIELD_patientId = "patientId";
    public static final String FIELD_visitDate = "visitDate";
    public static final String FIELD_nextVisitDate = "nextVisitDate";
    public static final String FIELD_feelGoodRating = "feelGoodRating";
    public static final String FIELD_symptoms = "symptoms";
    public static final String FIELD_medicines = "medicines";
    public static final String FIELD_feeAmount = "feeAmount";
    public static final String FIELD_feesPending = "feesPending";
    public static final String FIELD_feesWriteOff = "feesWriteOff";
    public static final String FIELD_notes = "notes";
    /**
     * Must stay equal to the property name taken from getDiagnosys/setDiagnosys; renaming either
     * side alone would stop existing documents' values from loading into the record.
     */
    public static final String FIELD_diagnosys = "diagnosys";
    public static final String FIELD_dietPlan = "dietPlan";
    public static final String FIELD_attachments = "attachments";
    public static final String FIELD_addedByEmail = "addedByEmail";
    public static final String FIELD_addedById = "addedById";
    public static final String FIELD_addedDate = "addedDate";
    public static final String FIELD_updatedByEmail = "updatedByEmail";
    public static final String FIELD_updatedDate = "updatedDate";
    public static final String FIELD_branchVisited = "branchVisited";

    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    private String id,updatedByEmail;

    private Date updatedDate;

    private String patientId,branchVisited;
    private Date visitDate,nextVisitDate;
    /**
     * Primitive float, so a freshly constructed record, or one read from a document without this
     * field, reports 0 rather than null.
     */
    private float feelGoodRating;
    private String symptoms,medicines;
    /**
     * The three fee amounts are primitive floats too: absent values read as 0, and stored numbers
     * are narrowed to float precision when loaded.
     */
    private float feeAmount,feesPending,feesWriteOff;
    private String notes,diagnosys,dietPlan;
    /**
     * Null until set or loaded; getAttachments hands out this same list, so changing the returned
     * list changes the record.
     */
    private List<String> attachments;
    private String addedByEmail,addedById;

    //Default Constructor required by firebase. Dont add any properties starting with get,set,is otherwise they will be considered for auto serialization/deserialization by firebase
    public MedicalRecord(){}


    @Exclude
    public String getFormatedVisitDate() {
        // Formats visitDate on every call, so the text follows the latest setVisitDate.
        return ShahUtils.formatForUserDisplay(this.visitDate);
    }

    @Exclude
    public String getFormatedNextVisitDate() {
        return ShahUtils.formatForUserDisplay(this.nextVisitDate);
    }

    @Exclude
    public String getFormatedAddedDate() {
        // addedDate is filled by the server on write, so on a local object that has not been read
        // back it stays null.
        return ShahUtils.formatForUserDisplay(this.addedDate);
    }

    @Exclude //All properties starting with set,get and is will be considered for deserialization and used as fields by firebase. Therefore we should exclude this property since we dont need it as a field to be stored in firestore
    public String getId() {
        return id;
    }

    public String getAddedByEmail() {
        return addedByEmail;
    }

    public void setAddedByEmail(String addedByEmail) {
        this.addedByEmail = addedByEmail;
    }

    public String getAddedById() {
        return addedById;
    }

    public void setAddedById(String addedById) {
        this.addedById = addedById;
    }

    /**
     * Lets the document id be put on the object, since the id is not loaded from the stored
     * fields.
     */
    public void setId(String id){
        this.id = id;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public float getFeelGoodRating() {
        return feelGoodRating;
    }

    public void setFeelGoodRating(float feelGoodRating) {
        this.feelGoodRating = feelGoodRating;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getMedicines() {
        return medicines;
    }

    public void setMedicines(String medicines) {
        this.medicines = medicines;
    }

    public float getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(float feeAmount) {
        this.feeAmount = feeAmount;
    }

    public float getFeesPending() {
        return feesPending;
    }

    public void setFeesPending(float feesPending) {
        this.feesPending = feesPending;
    }

    public float getFeesWriteOff() {
        return feesWriteOff;
    }

    public void setFeesWriteOff(float feesWriteOff) {
        this.feesWriteOff = feesWriteOff;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDiagnosys() {
        return diagnosys;
    }

    public void setDiagnosys(String diagnosys) {
        this.diagnosys = diagnosys;
    }

    public Date getNextVisitDate() {
        return nextVisitDate;
    }

    public void setNextVisitDate(Date nextVisitDate) {
        this.nextVisitDate = nextVisitDate;
    }

    public String getDietPlan() {
        return dietPlan;
    }

    public void setDietPlan(String dietPlan) {
        this.dietPlan = dietPlan;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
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

    public String getBranchVisited() {
        return branchVisited;
    }

    public void setBranchVisited(String branchVisited) {
        this.branchVisited = branchVisited;
    }
}
