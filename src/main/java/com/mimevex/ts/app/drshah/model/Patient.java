package com.mimevex.ts.app.drshah.model;

import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A patient, stored in the Firestore "patients" collection and passed whole between screens. The
 * stored field names come from the getters and setters (getfName -> fName, getPhotoURL ->
 * photoURL), and are the names NewPatientActivity and the other screens write and query.
 */
public class Patient implements Serializable {

    /**
     * Left null on first save so the server stamps the time. updatedDate is set by the caller.
     */
    @ServerTimestamp // Filled in by the server on write while still null
    private Date addedDate;

    private String id;
    private String tittle,fName,mName,lName,gender;
    private Date dob;
    private String email,mobile,address,zip,notes;
    private Date inceptionDate;
    private String caseFileNumber,homeBranch,smsOptOut,refSource,photoURL;
    // Summary of the latest visit, written by AddMedicalRecordActivity; dietPlan starts as "" since
    // MessageBodyHelper puts it into messages as it is
    private Date lastVisitDate,nextVisitDate;
    private float lastFeeAmount;
    private String lastComplaints,lastMedicines,dietPlan = "",currentDiagnosys;
    private String appointmentNotes;
    private Date packageExpiryDate;
    private String addedByEmail,addedById,updatedByEmail;
    private Date updatedDate;

    //Default Constructor required by firebase. Dont add any properties starting with get,set,is otherwise they will be considered for auto serialization/deserialization by firebase
    public Patient(){}

    /**
     * Display-only helpers are excluded, so they are never written to Firestore as fields.
     * Title, first, middle and last name, each capitalised, blanks skipped.
     */
    @Exclude
    public String getfullName() {
        StringBuilder fullName = new StringBuilder();
        for (String part : new String[]{tittle, fName, mName, lName}) {
            if (part != null && !"".equals(part.trim())) {
                fullName.append(fullName.length() > 0 ? " " : "").append(ShahUtils.capitalize(part.trim()));
            }
        }
        return fullName.toString();
    }

    /**
     * Whole years since the birth date, e.g. "34 yrs"; "" without a birth date.
     */
    @Exclude
    public String getAge() {
        if (dob == null) {
            return "";
        }
        Calendar birth = ShahUtils.toCalendar(dob);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One less before this year's birthday
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age + " yrs";
    }

    @Exclude
    public String getFullGender() {
        if ("M".equalsIgnoreCase(gender)) {
            return "Male";
        } else if ("F".equalsIgnoreCase(gender)) {
            return "Female";
        } else if ("O".equalsIgnoreCase(gender)) {
            return "Other";
        }
        return "";
    }

    @Exclude
    public String getFormattedLastVisitDate() {
        return ShahUtils.formatForUserDisplay(this.lastVisitDate);
    }

    @Exclude
    public String getFormattedNextVisitDate() {
        return ShahUtils.formatForUserDisplay(this.nextVisitDate);
    }

    @Exclude
    public String getFormattedAddedDate() {
        return ShahUtils.formatForUserDisplay(this.addedDate);
    }

    @Exclude
    public String getFormattedInceptionDate() {
        return ShahUtils.formatForUserDisplay(this.inceptionDate);
    }

    @Exclude
    public String getAddedBy() {
        return addedByEmail;
    }

    /**
     * The photo URL, or "" when there is none (Glide then shows its placeholder).
     */
    @Exclude
    public String getProcessedPhotoURL() {
        return photoURL == null ? "" : photoURL;
    }

    @Exclude
    public String getLastFeeAmountAsString() {
        return String.valueOf(lastFeeAmount);
    }

    /**
     * The document id is not stored as a field; it is set from the document reference after
     * reading.
     */
    @Exclude //All properties starting with set,get and is will be considered for serialization and used as fields by firebase. Therefore we should exclude this property since we dont need it as a field to be stored in firestore
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getInceptionDate() {
        return inceptionDate;
    }

    public void setInceptionDate(Date inceptionDate) {
        this.inceptionDate = inceptionDate;
    }

    public String getCaseFileNumber() {
        return caseFileNumber;
    }

    public void setCaseFileNumber(String caseFileNumber) {
        this.caseFileNumber = caseFileNumber;
    }

    public String getHomeBranch() {
        return homeBranch;
    }

    public void setHomeBranch(String homeBranch) {
        this.homeBranch = homeBranch;
    }

    public String getSmsOptOut() {
        return smsOptOut;
    }

    public void setSmsOptOut(String smsOptOut) {
        this.smsOptOut = smsOptOut;
    }

    public String getRefSource() {
        return refSource;
    }

    public void setRefSource(String refSource) {
        this.refSource = refSource;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public Date getNextVisitDate() {
        return nextVisitDate;
    }

    public void setNextVisitDate(Date nextVisitDate) {
        this.nextVisitDate = nextVisitDate;
    }

    public float getLastFeeAmount() {
        return lastFeeAmount;
    }

    public void setLastFeeAmount(float lastFeeAmount) {
        this.lastFeeAmount = lastFeeAmount;
    }

    public String getLastComplaints() {
        return lastComplaints;
    }

    public void setLastComplaints(String lastComplaints) {
        this.lastComplaints = lastComplaints;
    }

    public String getLastMedicines() {
        return lastMedicines;
    }

    public void setLastMedicines(String lastMedicines) {
        this.lastMedicines = lastMedicines;
    }

    public String getDietPlan() {
        return dietPlan;
    }

    public void setDietPlan(String dietPlan) {
        this.dietPlan = dietPlan;
    }

    public String getCurrentDiagnosys() {
        return currentDiagnosys;
    }

    public void setCurrentDiagnosys(String currentDiagnosys) {
        this.currentDiagnosys = currentDiagnosys;
    }

    public String getAppointmentNotes() {
        return appointmentNotes;
    }

    public void setAppointmentNotes(String appointmentNotes) {
        this.appointmentNotes = appointmentNotes;
    }

    public Date getPackageExpiryDate() {
        return packageExpiryDate;
    }

    public void setPackageExpiryDate(Date packageExpiryDate) {
        this.packageExpiryDate = packageExpiryDate;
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
}
