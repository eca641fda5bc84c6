/*
 * Collects the server endpoint addresses, push-notification type strings and JSON key names as
 * static members of one holder class. Every URL field is built once, at class initialization, by
 * joining Config.API_URL with a relative path. Its value therefore depends on Config having
 * already resolved BASE_URL, either from the healthapp.base_url system property or from its
 * default. Reassigning Config.API_URL afterwards does not change any string already built here.
 * Paths ending in a slash or a question mark leave room for the caller to append a segment or
 * query. The push and JSON constants are final literals that do not depend on Config at all.
 */
package in.healthapp;

/**
 * Has only static members and no instance state. Every URL field is public and non-final, so any
 * code can reassign one at runtime and change what every later reader sees. The PUSH_, JSON_ and
 * TAG_ fields are final and cannot change.
 */
public class AppAPIUrl {

    //Masters-list
    public static String URL_COUNTRY = Config.API_URL + "masters-list/COUNTRY";
    /**
     * Resolves to the base URL, then "/api/" from Config, then "masters-list/VERSION"; the other
     * masters-list fields are built the same way with only the last segment differing.
     */
    public static String URL_VERSION           = Config.API_URL + "masters-list/VERSION";
    public static String URL_COUNTRY_DEPT_PRACTICE = Config.API_URL + "masters-list/COUNTRY_DEPT_PRACTICE";
    public static String URL_COUNTRY_DEPT_PRACTICE_PROVIDERS = Config.API_URL + "masters-list/COUNTRY_DEPT_PRACTICE_PROVIDERS";
    public static String URL_COUNTRY_FACILITIES = Config.API_URL + "masters-list/COUNTRY_FACILITIES";
    /**
     * The field name is shorter than the path it holds: the endpoint segment is the full
     * COUNTRY_FACILITIES_HEALTHCAREPROVIDERFACILITY_PROVIDERTYPE key, not
     * COUNTRY_FACILITIES_PROVIDERS.
     */
    public static String URL_COUNTRY_FACILITIES_PROVIDERS = Config.API_URL + "masters-list/COUNTRY_FACILITIES_HEALTHCAREPROVIDERFACILITY_PROVIDERTYPE";
    /**
     * Unlike its neighbours, this path sits directly under /api/ rather than under the
     * masters-list prefix.
     */
    public static String URL_VIEW_PROFILE = Config.API_URL + "view-profile";
    public static String URL_LABTEST_MASTER  = Config.API_URL + "masters-list/LABTEST";
    // For push notification
    public static String URL_REGISTER_PUSH = Config.API_URL + "register-device/";
    /**
     * Ends in a slash like URL_REGISTER_PUSH, so a further path segment can be appended directly
     * without adding a separator.
     */
    public static String URL_UNREGISTEER_PUSH = Config.API_URL + "remove-device/";
// User status for remind email and mobile
    public static String URL_USER_APPPROVAL_STATUS = Config.API_URL + "return-user";

    // Mobile number verification
public static String URL_FORGET_PASSWORD     = Config.API_URL + "send-reset-otp";
    /**
     * Each address in this group is a fixed path with no trailing slash, so appending anything to
     * it would extend the last segment rather than add a new one.
     */
    public static String URL_FORGET_USERNAME     = Config.API_URL + "forgot-username";
    public static String URL_FORGET_EMAIL_OTP    = Config.API_URL + "send-reset-mail";
    public static String URL_RESEND  = Config.API_URL + "re-send-otp";
    public static String URL_UPDATE_PASSWORD =Config.API_URL+"update-password";
    public static String URL_RESET_PASSWORD =Config.API_URL+"reset-password";

    //Masters Based on COUNTY
    public static String URL_STATE = Config.API_URL + "masters-list/state/";
    /**
     * Ends in a slash, as URL_STATE does, so a segment appended directly yields the base API URL
     * plus masters-list/district/ plus that segment.
     */
    public static String URL_DISTRICT = Config.API_URL + "masters-list/district/";
    /**
     * WEEKDAYS is a fixed upper-case list key like COUNTRY, whereas the lower-case state/ and
     * district/ paths take an appended segment.
     */
    public static String URL_WEEKDAY   = Config.API_URL + "masters-list/WEEKDAYS";
    /**
     * Although it is grouped with the masters, this path is under the customer/ prefix, not
     * masters-list.
     */
    public static String URL_LABTEST  = Config.API_URL + "customer/lab-test-by-customer";
    /**
     * Points to masters-list/FACILITIES, a different list from the masters-list/COUNTRY_FACILITIES
     * held by URL_COUNTRY_FACILITIES.
     */
    public static String URL_LAB_FACILITY  = Config.API_URL + "masters-list/FACILITIES";
    /**
     * ABOUT, CONTACT, TERMS, PRIVACY and HELP are all plain masters-list keys built the same way,
     * so they differ only in their last segment.
     */
    public static String URL_ABOUTUS = Config.API_URL + "masters-list/ABOUT";
    public static String URL_CONTACTUS     = Config.API_URL + "masters-list/CONTACT";
    public static String URL_TERMS  = Config.API_URL + "masters-list/TERMS";
    public static String URL_PRIVACY  = Config.API_URL + "masters-list/PRIVACY";
    public static String URL_HELP  = Config.API_URL + "masters-list/HELP";
    // Verify coupon
    public static String URL_VERIFY_COUPON = Config.API_URL+"use-coupon/";

    // Doctor
    public static String URL_DOC_DATES = Config.API_URL+"doctor/my-calender-dates/";
    /**
     * Doctor-side endpoints mostly share the doctor/ prefix; the exceptions below, such as
     * doctor-update, doctor-create and doctor-consult-location-creation, sit directly under /api/.
     */
    public static String URL_DOC_VIEW_REPORTS = Config.API_URL+"doctor/labreport-patients-list";
    public static String URL_DOC_VIEW_PATIENTS = Config.API_URL+"doctor/patients-set-my-doctor";
    public static String URL_DOC_PATIENT_REPORTS = Config.API_URL+"doctor/labreport-list";
    /**
     * The segment uses an underscore (note_list), not a hyphen, so it must be kept exactly as
     * written to match the path.
     */
    public static String URL_DOC_PATIENT_NOTES = Config.API_URL+"doctor/note_list";// healthappId
// update doctor profile
    public static String URL_UPDATE_DOCTOR_PROFILE = Config.API_URL +"doctor-update";
    //Doctor Register
    public static String URL_DOCTOR_REGISTER = Config.API_URL +"doctor-create";
    // Doctor consultation
    public static String URL_CONSULT_LOC = Config.API_URL +"doctor/consult-location-creation";
  // Doctor out of station
    public static String URL_OUT_OF_STATION = Config.API_URL +"doctor/outof-station-creation";
    /**
     * The listing path uses outof-stations-list with a plural, while the creation path for
     * URL_OUT_OF_STATION uses outof-station-creation in the singular.
     */
    public static String URL_LIST_OUTOF_STATION = Config.API_URL +"doctor/outof-stations-list";
    // Doctor consultation location list
    public static String URL_CONSULT_LOC_LIST = Config.API_URL +"doctor/my-consultations";
    // doctor consult location cancellation
    public static String URL_CANCEL_OUT_OF_STATION = Config.API_URL +"doctor/outof-station-cancellation/";
    /**
     * Both cancellation addresses end in a slash, so the identifier of the item being removed can
     * be appended as the final segment.
     */
    public static String URL_CANCEL_CONSULT_LOC = Config.API_URL +"doctor/delete-my-consultation/";
    public static String URL_CALENDAR_DOC = Config.API_URL +"doctor/my-calender/";// pass token,date
    public static String URL_APPOINTMENT_DOC = Config.API_URL +"doctor/my-calender-request/";// pass token,location id
    public static String URL_APPOINTMENT_REQUEST_DOC = Config.API_URL + "doctor/appointment-requests/";// token, patient id
    /**
     * Has no trailing slash, unlike URL_APPOINTMENT_REQUEST_DOC just above, which ends in one and
     * takes an appended segment.
     */
    public static String URL_APPOINTMENT_REQUEST_ALL = Config.API_URL + "doctor/appointment-requests-all";// token
    /**
     * Holds exactly the same string as URL_DOCTOR_LOCATION in the patient group; reassigning one
     * at runtime does not change the other.
     */
    public static String URL_CONSULT_LOC_ID = Config.API_URL +"doctor/my-consult-locations";
    public static String URL_APPROVE_REQUEST = Config.API_URL + "doctor/appointment-request-status-update/";
    /**
     * Ends in a slash like URL_APPROVE_REQUEST, so the appended segment becomes part of the path
     * rather than a query.
     */
    public static String URL_APPROVE_ALL = Config.API_URL + "doctor/appointment-status-update-all/";
    public static String URL_REQUEST_ADJUST = Config.API_URL + "doctor/appointment-request-adjust";
    public static String URL_ADD_NOTES = Config.API_URL + "doctor/appointment-add-note/";
    public static String URL_DELETE_NOTES = Config.API_URL + "doctor/appointment-remove-note/";
    public static String URL_APPOINTMENT_FEEDBACK = Config.API_URL + "doctor/appointment-feedback-list";
    public static String URL_DOCTOR_CONSULTTIME_REGISTER = Config.API_URL +"doctor/consult-time-creation";
    /**
     * Sits directly under /api/ with a hyphen (doctor-consult-location-creation), so it is a
     * different path from URL_CONSULT_LOC, which uses doctor/consult-location-creation.
     */
    public static String URL_DOCTOR_LOCATION_CREATION = Config.API_URL +"doctor-consult-location-creation";
    public static String URL_VIEW_IMAGE_REPORT = Config.API_URL +"doctor/doctor-note-images/";
    /**
     * Ends in '?', so query parameters are appended directly as name=value pairs joined by '&';
     * adding another '?' would put a second question mark in the address.
     */
    public static String URL_DOC_APP_DATES = Config.API_URL +"doctor/my-location-calender-dates?";// to fetch calendar dates based on time and location
    public static String URL_DELETE_LOCATION = Config.API_URL +"doctor/consult-location-delete/";// locationid, token
    /**
     * Ends in a slash, so the location id mentioned in the note is appended as the final segment.
     */
    public static String URL_UPDATE_CONSULT_LOCATION = Config.API_URL +"doctor/consult-location-edit/";// pass id

    /**
     * These four doctor-side hospital endpoints use the HCP/ prefix and mixed-case segment names
     * rather than the doctor/ prefix.
     */
    public static String URL_DOCTOR_MY_HOSPITALS = Config.API_URL +"HCP/ApprovedHcpList"; // token
    public static String URL_DOCTOR_PENDING_HOSPITALS = Config.API_URL +"HCP/PendingHcpList"; // token
    public static String URL_DOCTOR_PENDING_ACCEPTCANCEL = Config.API_URL +"HCP/HcpDoctorApproveCancel"; // token,
    public static String URL_DOCTOR_MYHOSPITAL_DECLINE = Config.API_URL +"HCP/DeleteHcp"; // token,


    //Patient
    public static String URL_PATIENT_REGISTER = Config.API_URL +"patient-create";
    /**
     * Ends in a slash; per the note, the appointment id is appended there.
     */
    public static String URL_MYBOOKING_VIEWMYNOTES = Config.API_URL + "customer/note_list/";// appointment id + token
    public static String URL_RATE_APPOINTMENT = Config.API_URL +"customer/rate-appointment";// post
    /**
     * Named with UR_ rather than URL_, as are UR_PATIENT_SEARCH_LAB, UR_PATIENT_NEAREST_PROVIDER
     * and UR_PATIENT_SEARCH_PROVIDER, so a search for URL_ alone misses these four.
     */
    public static String UR_PATIENT_NEAREST_LAB       = Config.API_URL + "list-nearest-collection-center"; //POST
    public static String UR_PATIENT_SEARCH_LAB          = Config.API_URL + "customer/collection-center-search";//POST
    public static String URL_PATIENT_HOME_VISIT =Config.API_URL+"customer/create-home-visit-request";//POST
    /**
     * Sits directly under /api/, whereas URL_PATIENT_COMPLETED_REPORT uses
     * customer/list-my-completed-lab-reports, so the two fields name different paths.
     */
    public static String URL_COMPLETED_LAB_REQUEST = Config.API_URL+"list-my-completed-lab-reports";
    /**
     * Holds the same string as URL_PATIENT_PENDING_REPORT; each field is separate, so reassigning
     * one leaves the other unchanged.
     */
    public static String URL_PENDING_LAB_REQUEST = Config.API_URL+"list-my-pending-lab-reports";
    public static String URL_ANALYTICS_DATA =Config.API_URL+"customer/list-manual-labreport-result";// token, reporttypeid
    public static String URL_FAMILY_MEMBERS = Config.API_URL+"list-family-member";
    public static String URL_ADD_FAMILY =Config.API_URL+"add-family-member";
    public static String URL_FULL_PRIVILEGE =Config.API_URL+"customer/doctor-privilege-all-report";
    public static String URL_REMOVE_FULL_PRIVILEGE =Config.API_URL+"customer/remove-full-privilege/";
    /**
     * Holds the same string as URL_HOSP_REPORT_IMAGE in the hospital group.
     */
    public static String URL_REPORT_IMAGE = Config.API_URL+"customer/list-pdf-of-lab/";
    public static String URL_UPDATE_PATIENT_PROFILE =Config.API_URL+"patient-update";
    public static String URL_UPDATE_PATIENT_FAMILYPROFILE =Config.API_URL+"customer/edit-patient-have-no-login";
    public static String URL_PATIENT_DOCTOR_SEARCH =Config.API_URL+"customer/search-doc-by-csd";
    /**
     * Ends in a slash, so the chosen doctor's identifier goes in the path rather than in a query.
     */
    public static String URL_PATIENT_SET_MYDOCTOR =Config.API_URL+"customer/set-my-doctor/";
    public static String URL_PATIENT_MYCARE_TEAM =Config.API_URL+"customer/list-my-doctor";
    public static String URL_PATIENT_MYCARE_TEAM_NOTES =Config.API_URL+"customer/get-notes-by-doctor/";
    public static String URL_PATIENT_GETDOCTOR_AVAILABILITY =Config.API_URL+"customer/get-doctor-availability";
    public static String URL_PATIENT_BOOKING_APPOINTMENT =Config.API_URL+"customer/create-doctor-appointment";
    public static String URL_PATIENT_UPCOMING_BOOKING =Config.API_URL+"customer/list-my-upcoming-appointment";
    public static String URL_PATIENT_PREVOIUS_BOOKING =Config.API_URL+"customer/list-my-previous-appointment";
    public static String URL_DELETE_MYDOCTOR =Config.API_URL+"customer/remove-my-doctor/";
    public static String URL_PATIENT_COMPLETED_REPORT =Config.API_URL+"customer/list-my-completed-lab-reports";
    /**
     * Identical to URL_PENDING_LAB_REQUEST; the completed-report counterpart above differs from
     * URL_COMPLETED_LAB_REQUEST by its customer/ prefix.
     */
    public static String URL_PATIENT_PENDING_REPORT =Config.API_URL+"list-my-pending-lab-reports";
    public static String URL_PATIENT_COMPLETEPENDING_USERSEARCH_REPORT =Config.API_URL+"search-my-lab-reports";// BY USER
    public static String URL_FAMILY_HEADS =Config.API_URL+"list-family-heads";
    public static String URL_PATIENT_HEALTH_PACKAGE = Config.API_URL+"package-list";
    public static String URL_LAB_REQUEST = Config.API_URL+"customer/list-home-visit-request-customer";
    public static String URL_HOME_VISIT_FEEDBACK = Config.API_URL+"customer/rate-home-visit";
    /**
     * Delinking is under customer/, while the decline and accept family paths below sit directly
     * under /api/; all three end in a slash for an appended segment.
     */
    public static String URL_DELINK_FAMILY = Config.API_URL+"customer/delink-family-member/";
    public static String URL_DECLINE_FAMILY = Config.API_URL+"decline-family-member/";
    public static String URL_ACCEPT_FAMILY = Config.API_URL+"accept-family-member/";
    public static String URL_FEEDBACK =Config.API_URL+"feedback-create";
    public static String URL_CREATE_WITHOUT_LOGIN = Config.API_URL+"customer/patient-create-by-patient-without-user";
    /**
     * Same path as URL_CONSULT_LOC_ID, doctor/my-consult-locations.
     */
    public static String URL_DOCTOR_LOCATION = Config.API_URL+"doctor/my-consult-locations";
    public static String URL_PATIENT_REGISTER_OTP = Config.API_URL+"send-register-otp/";
    /**
     * Holds the same string as URL_HOSP_VIEW_MANUALLY_PATIENT; it ends in a slash for the appended
     * segment.
     */
    public static String URL_VIEW_MANUALLY_PATIENT =Config.API_URL+"customer/list-labreport-result-by-report/";
    public static String URL_VERIFY_MOBILE_EMAIL =Config.API_URL+"registration-validation";
    public static String URL_ADD_REPORT =Config.API_URL+"upload-lab-report";
    public static String URL_REMOVE_SELECTED_REPORT =Config.API_URL+"customer/remove-lab-report-image";
    public static String URL_SET_PRIVILAGE =Config.API_URL+"customer/doctor-privilege-report-wise";
    public static String URL_REMOVE_PROFILEPICTURE =Config.API_URL+"delete-profile-picture";
    public static String URL_SETIMAGE_PATIENT =Config.API_URL+"upload-profile-picture";

    // Lab
    public static String URL_LAB_REGISTER =Config.API_URL+"lab-create";
    /**
     * Lab-side endpoints carry no common prefix: some use lab/, and others sit directly under
     * /api/.
     */
    public static String URL_UPDATE_LAB_PROFILE =Config.API_URL+"lab-update";// token
    public static String URL_LAB_UPLOADREPORT            = Config.API_URL + "create-lab-report";// token
    public static String URL_LAB_FEEDBACKLIST =Config.API_URL + "lab/list-rates-of-lab";// token
    public static String URL_MYUPLOADED_LABREPORT =Config.API_URL + "lab/list-lab-reports-of-lab";// token
    /**
     * Per the note, the report id goes into the path after the slash, while the token travels
     * separately.
     */
    public static String URL_REMOVE_MYLAB_REPORT = Config.API_URL + "remove-lab-report/";//pass id ,token
    public static String URL_SEARCH_MYHEALTHAPP_ID = Config.API_URL + "list-patient-by-healthappid";//pass token,  healthappid,
    public static String URL_HOMEVISIT_PENDINGLIST            = Config.API_URL + "list-home-visit-request";// token
    public static String URL_HOMEVISIT_COMPLETEDLIST            = Config.API_URL + "list-home-visit-request-accepted";// token
    public static String URL_HOMEVISIT_DECLINEDLIST            = Config.API_URL + "list-home-visit-request-declined";// token
    public static String URL_HOMEVISIT_COMPLETED_REMARK            = Config.API_URL + "add-note-on-home-visit";//  token,remark,homevisitid
    /**
     * The single-item accept, decline and complete paths end in a slash for the home-visit id,
     * whereas the accept-all and decline-all paths do not.
     */
    public static String URL_HOMEVISIT_PENDING_DECLINE            = Config.API_URL + "decline-a-home-visit/";// id, token
    public static String URL_HOMEVISIT_COMPLETED_COLLECTED            = Config.API_URL + "complete-a-home-visit/";// id, token
    public static String URL_HOMEVISIT_PENDING_ACCEPTALL            = Config.API_URL + "accept-all-home-visit";// token
    public static String URL_HOMEVISIT_PENDING_DECLINEALL            = Config.API_URL + "decline-all-home-visit";// token
    public static String URL_HOMEVISIT_PENDING_ACCEPT            = Config.API_URL + "accept-a-home-visit/";// id, token
    /**
     * Same path as URL_PATIENT_REGISTER, patient-create.
     */
    public static String URL_LAB_GENERATE_HEALTHAPPID            = Config.API_URL + "patient-create";
    public static String URL_REPORT_MANUALLY            = Config.API_URL + "customer/manual-labreport-result";// post, token

    /**
     * Has no trailing slash; per the note, id, date and time are posted rather than appended to
     * the path.
     */
    public static String URL_HOMEVISIT_LAB_ADJUST            = Config.API_URL + "lab/homevisit-request-adjust";// post, pass id,date,time
//////////////////////////////CUSTOMER PUSH NOTIFICATION API //////////////////////////////////////////

    public static final String PUSH_CUST_DECLINEAPPOINTMENT = "customer_declineappointment";// doctorid , registrationid, hcpid, appointmentid
    /**
     * Notification type strings rather than addresses: they are not built from Config, and as
     * final fields set to literals they are compile-time constants. Java can therefore use them as
     * switch case labels and inlines them into other classes at compile time.
     */
    public static final String PUSH_CUST_ACCEPTAPPOINTMENT = "customer_acceptappointment";// doctorid , registrationid, hcpid, appointmentid
    public static final String PUSH_CUST_ADJUSTAPPOINTMENT = "customer_adjustappointment";// doctorid , registrationid, hcpid, appointmentid
    public static final String PUSH_CUST_NOTES= "customer_notes";// patientid , registrationpackageid
    public static final String PUSH_CUST_LABUPLOADREPORT= "customer_labuploadreport";// patientid
    public static final String PUSH_CUST_ADJUSTHV= "customer_adjusthomevisit";// patientid  homevisitid
    public static final String PUSH_CUST_DECLINEHV= "customer_declinehomevisit";// patientid  homevisitid
    public static final String PUSH_CUST_ACCEPTHV= "customer_accepthomevisit";// patientid  homevisitid
    /**
     * The head and member delink types are different strings even though their notes list the same
     * fields, so a receiver distinguishes the two cases by this value alone.
     */
    public static final String PUSH_CUST_DELINKHEAD= "customer_delinkhead";// patientid  head id
    public static final String PUSH_CUST_DELINKMEMBER= "customer_delinkmember";// patientid  head id
    public static final String PUSH_CUST_FAMILYREQUEST= "customer_familyrequest";// patientid  requesterid
    public static final String PUSH_CUST_ACCEPTFAMILY= "customer_acceptfamily";// patientid  requesterid
    public static final String PUSH_CUST_DECLINEFAMILY= "customer_declinefamily";// patientid  requesterid


/////////////////// DOCTOR PUSH NOTIFICATION API ////////////////////////////////////////////
    public static final String PUSH_DOC_APPOINTMENT= "doctor_appointment";// registerid
    /**
     * The first four doctor types start with doctor_, while the two added by a provider start with
     * provider_, so a match on the doctor_ prefix alone would miss those two.
     */
    public static final String PUSH_DOC_REGAPPROVE= "doctor_registrationapproved";// username
    public static final String PUSH_DOC_ACCEPT_BY_DOCTOR= "doctor_acceptingprovider";// username
    public static final String PUSH_DOC_QUIT_BY_DOCTOR= "doctor_quitingprovider";// username
    public static final String PUSH_DOC_DECLINE_BY_DOCTOR= "doctor_declingprovider";// username
    public static final String PUSH_DOC_ADD_BY_PROVIDER= "provider_addingdoctor";// username
    public static final String PUSH_DOC_DECLINE_BY_PROVIDER= "provider_declinedoctor";// username

/////////////////// LAB PUSH NOTIFICATION API ////////////////////////////////////////////
   public static final String PUSH_LAB_HVREQUET= "lab_homevisit";
   /**
    * Registration approval uses a separate type string for each role: doctor_, lab_ and hcp_
    * prefixes.
    */
   public static final String PUSH_LAB_REGAPPROVE= "lab_registrationapproved";// username

///////////////// PROVIDER PUSH NOTIF.API////////////////////////////////////////////////////
public static final String PUSH_PROVIDER_REGAPPROVE= "hcp_registrationapproved";// username


    //Hospital
    public static String URL_HOSP_CREATE_HEALTHCARE =Config.API_URL+"create-health-care-provider";
    /**
     * Hospital endpoints mix hyphenated root paths like this one with HCP/ paths that use mixed
     * case, such as HcpFindDoctor.
     */
    public static String URL_HOSP_UPDATE_HEALTHCARE =Config.API_URL+"update-health-care-provider";
    public static String URL_HOSPITAL_SEARCH_DOCTOR =Config.API_URL+"HCP/HcpFindDoctor";
    public static String URL_HOSPITAL_ADD_DOCTOR =Config.API_URL+"HCP/HcpAddDoctor";
    public static String URL_HOSPITAL_PENDING_REQUEST =Config.API_URL+"HCP/HcpPendingDoctors";
    public static String URL_HOSPITAL_MY_DOCTORS =Config.API_URL+"HCP/HcpApprovedDoctors";
    public static String URL_HOSPITAL_MYDOCTOR_DECLINE =Config.API_URL + "HCP/DeleteDoctor";
    public static String URL_HOSP_UPDATE_PICTURE =Config.API_URL + "HCP/HcpNewImage";
    public static String URL_HOSP_DELETE_PICTURE =Config.API_URL + "HCP/HcpRemoveImage";
    public static String URL_HOSP_CONSULT_LIST =Config.API_URL + "HCP/doctor-consultation";
    public static String URL_HOSP_CANCEL_CONSULT =Config.API_URL + "HCP/delete-doctor-consultation/";
    public static String URL_HOSP_CREATE_CONSULT =Config.API_URL + "HCP/doctor-consult-time-creation";
    public static String URL_HOSP_DOCTOR_LIST =Config.API_URL + "HCP/ShowDoctors";
    public static String URL_HOSP_DOCTOR_FEEDBACK =Config.API_URL + "HCP/feedbackList";
    /**
     * Same path as URL_TYPE_PROVIDER_SEARCH, HCP/ProviderTypes.
     */
    public static String URL_ALL_PROVIDERTYPES =Config.API_URL + "HCP/ProviderTypes";
    public static String URL_HOSP_APPOINTMENT_REQUEST_ALL = Config.API_URL + "HCP/appointment-requests-all";// token
    /**
     * Ends in a slash; the note lists date, token, status and id, which the caller supplies along
     * with this address.
     */
    public static String URL_HOSP_APPROVE_REQUEST = Config.API_URL + "HCP/appointment-request-status-update/";// pass date + token + status + id
    public static String URL_HOSP_REQUEST_ADJUST = Config.API_URL + "HCP/appointment-request-adjust";// pass id, date and time
    public static String URL_HOSP_ADD_NOTES = Config.API_URL + "HCP/appointment-add-note/";// add pass token as header + remark
    public static String URL_HOSP_APPROVE_ALL = Config.API_URL + "HCP/appointment-status-update-all/";// pass appointment id + registration package id , token
    /**
     * Uses HCP/note_list with the same underscore as the doctor-side URL_DOC_PATIENT_NOTES.
     */
    public static String URL_HOSP_PATIENT_NOTES =Config.API_URL+"HCP/note_list";// pass username , token
    /**
     * Points to the doctor/ path, the same string as URL_DOC_PATIENT_REPORTS, not an HCP/ path.
     */
    public static String URL_HOSP_PATIENT_REPORTS =Config.API_URL+"doctor/labreport-list";// pass username , token
    public static String URL_HOSP_VIEW_IMAGE_REPORT =Config.API_URL + "HCP/doctor-note-images/";// pass report id, token
    public static String URL_HOSP_DELETE_NOTES =Config.API_URL + "HCP/appointment-remove-note/";// id, token
    /**
     * Shares its customer/ path with URL_VIEW_MANUALLY_PATIENT, as URL_HOSP_REPORT_IMAGE does with
     * URL_REPORT_IMAGE.
     */
    public static String URL_HOSP_VIEW_MANUALLY_PATIENT = Config.API_URL + "customer/list-labreport-result-by-report/";// appointmentid
    public static String URL_HOSP_REPORT_IMAGE = Config.API_URL+"customer/list-pdf-of-lab/";// pass report id + token
    public static String UR_PATIENT_NEAREST_PROVIDER       = Config.API_URL + "HCP/list-nearest-hcp";//POST
    public static String UR_PATIENT_SEARCH_PROVIDER          = Config.API_URL + "HCP/HcpSearch";//POST
    /**
     * Same string as URL_ALL_PROVIDERTYPES.
     */
    public static String URL_TYPE_PROVIDER_SEARCH      = Config.API_URL + "HCP/ProviderTypes";

    //Pharmacy
    public static String URL_PHARMACY_LISTING      = Config.API_URL + "HCP/list-hcp?provider_type=Pharmacy";// token
    /**
     * Posted under the customer/ prefix, as URL_LAB_SHARENOTE is for the lab counterpart.
     */
    public static String URL_PHARMACY_SHARENOTE      = Config.API_URL + "customer/share-notes-with-hcp";// id post

    //Precription
    public static String URL_PRECRIPTION_LISTING      = Config.API_URL + "HCP/list-notes-shared-by-patients";// token
    /**
     * HCP/view-notes-details has no trailing slash, while the lab-side lab/view-notes-details/ in
     * URL_VIEW_LAB_SHARENOTE ends in one.
     */
    public static String URL_VIEWING_PRECRIPTION      = Config.API_URL + "HCP/view-notes-details";//pass id, token
    // Patient
    public static String URL_PATIENT_LISTING     = Config.API_URL + "HCP/list-all-patients-shared-notes";// id get

    // Doctor Notes
    public static String URL_LAB_SHARENOTE=Config.API_URL + "customer/share-notes-with-lab";
    public static String URL_VIEW_LAB_SHARENOTE = Config.API_URL + "lab/view-notes-details/";//pass id,token
    public static String URL_LISTING_NOTES_BY_DOCTOR = Config.API_URL + "lab/list-shared-notes";// token

    /**
     * Per the note, token, healthappid and type go with the request; the path itself has no
     * trailing slash.
     */
    public static String URL_DUPLICATE_PROFILE = Config.API_URL + "list-duplicate-profiles";// token , healthappid,type


    /**
     * Json key value pairs
     */

    // For State;
    public static final String JSON_STATE_ARRAY = "state";
    /**
     * Key names for reading the parsed JSON responses: the array key picks the list and the TAG
     * keys read each entry.
     */
    public static final String TAG_STATE_NAME = "name";
    /**
     * State, district, department and country entries all use "id" and "name". As equal string
     * literals these constants share one interned object, but each field is declared separately.
     */
    public static final String TAG_STATE_ID = "id";


    // For District
    public static final String JSON_DISTRICT_ARRAY = "district";
    /**
     * The district array key is "district"; each entry's id and name use the same keys as state
     * entries.
     */
    public static final String TAG_DISTRICT_NAME = "name";
    public static final String TAG_DISTRICT_ID = "id";


    // For Doctor dept
    public static final String JSON_DEPT_ARRAY = "department";
    /**
     * The department array key is "department", not "dept" as in the group comment above.
     */
    public static final String TAG_DEPARTMENT_NAME = "name";
    public static final String TAG_DEPARTMENT_ID = "id";


    // For Country
    public static final String JSON_COUNTRY_ARRAY = "country";
    /**
     * The country array key "country" is lower case, unlike the COUNTRY segment in URL_COUNTRY's
     * path.
     */
    public static final String TAG_COUNTRY_NAME = "name";
    public static final String TAG_COUNTRY_ID = "id";



}
