package com.mimevex.ts.app.drshah.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

/**
 * Firestore document for one uploaded file, linked to a patient and optionally to a medical
 * record. Serializable, so it can be passed whole between screens.
 */
public class Attachment implements Serializable {
    public static final String COLLECTION_NAME = "attachments";
    public static final String FIELD_id = "id";
    public static final String FIELD_caption = "caption";
    public static final String FIELD_attachmentURL = "attachmentURL";
    public static final String FIELD_patientId = "patientId";
    public static final String FIELD_medicalRecordId = "medicalRecordId";
    public static final String FIELD_addedByEmail = "addedByEmail";
    public static final String FIELD_addedById = "addedById";
    public static final String FIELD_addedDate = "addedDate";

    /**
     * Leave this null on first save so the server stamps the creation time. If it is set locally,
     * that value is stored instead.
     */
    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    private String id;
    private String patientId,medicalRecordId;
    private String attachmentURL;
    private String caption;
    private String addedByEmail,addedById;

    //Default Constructor required by firebase. Dont add any properties starting with get,set,is otherwise they will be considered for auto serialization/deserialization by firebase
    public Attachment(){}

    /**
     * Only the id, URL and caption are filled here. Set patient, record and author through the
     * setters before saving.
     */
    public Attachment(String id,String attachmentURL,String caption){
        this.id = id;
        this.attachmentURL = attachmentURL;
        this.caption = caption;
    }

    /**
     * The document id is kept out of the stored fields, so after reading it stays null until the
     * caller sets it from the document reference.
     */
    @Exclude //All properties starting with set,get and is will be considered for deserialization and used as fields by firebase. Therefore we should exclude this property since we dont need it as a field to be stored in firestore
    public String getId() {
        return id;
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

    public void setId(String id){
        this.id = id;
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

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        this.attachmentURL = attachmentURL;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
