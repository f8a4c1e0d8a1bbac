package com.mimevex.ts.app.drshah.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

/**
 * One payment or write-off against a patient's pending fees. amtPendingBefore and amtPendingAfter
 * record the balance on either side of this entry.
 */
public class Payments implements Serializable {
    public static final String COLLECTION_NAME = "payments";
    public static final String FIELD_id = "id";
    public static final String FIELD_patientId = "patientId";
    public static final String FIELD_medicalRecordId = "medicalRecordId";
    public static final String FIELD_notes = "notes";
    public static final String FIELD_paidAmt = "paidAmt";
    public static final String FIELD_writeOff = "writeOff";
    public static final String FIELD_amtPendingBefore = "amtPendingBefore";
    public static final String FIELD_amtPendingAfter = "amtPendingAfter";
    public static final String FIELD_addedByEmail = "addedByEmail";
    public static final String FIELD_addedById = "addedById";
    public static final String FIELD_addedDate = "addedDate";

    /**
     * Left null on first save so the server stamps the payment time.
     */
    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    private String id;
    private String patientId;
    private String medicalRecordId;
    private String notes;
    private float paidAmt;
    /**
     * Firestore maps this through isWriteOff and setWriteOff to the field "writeOff", which
     * matches FIELD_writeOff. Renaming the accessor changes the stored field name.
     */
    private boolean writeOff;
    /**
     * Primitive floats read as 0 when a document lacks the field, which gives no sign that the
     * value was missing.
     */
    private float amtPendingBefore;
    private float amtPendingAfter;
    private String addedByEmail,addedById;

    //Default Constructor required by firebase. Dont add any properties starting with get,set,is otherwise they will be considered for auto serialization/deserialization by firebase
    public Payments(){}

    /**
     * The document id is not stored. Set it from the document reference after reading.
     */
    @Exclude //All properties starting with set,get and is will be considered for deserialization and used as fields by firebase. Therefore we should exclude this property since we dont need it as a field to be stored in firestore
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

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(String medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(float paidAmt) {
        this.paidAmt = paidAmt;
    }

    public boolean isWriteOff() {
        return writeOff;
    }

    public void setWriteOff(boolean writeOff) {
        this.writeOff = writeOff;
    }

    public float getAmtPendingBefore() {
        return amtPendingBefore;
    }

    public void setAmtPendingBefore(float amtPendingBefore) {
        this.amtPendingBefore = amtPendingBefore;
    }

    public float getAmtPendingAfter() {
        return amtPendingAfter;
    }

    public void setAmtPendingAfter(float amtPendingAfter) {
        this.amtPendingAfter = amtPendingAfter;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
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
}
