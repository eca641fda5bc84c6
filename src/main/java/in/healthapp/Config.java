package in.healthapp;

/**
 * Static fields initialise in declaration order, so each derived URL must come after the value it
 * uses. Reassigning BASE_URL later does not update FILE_URL, API_URL or the upload paths.
 */
public class Config {

    /**
     * This variable is used to set the URL of the server
     * BASE_URL - base URL of the application for production; the system property
     * healthapp.base_url, when set before this class loads, points it at another server*/
    public static String BASE_URL     = System.getProperty("healthapp.base_url", "https://api-server.example/portal");

    //Server image storage  path
    public static String FILE_URL = BASE_URL;


    // This variable is used to set the REST API URL of the server
    public static String API_URL = BASE_URL + "/api/";

    // This variable is used to turn on/off the debug logging throughout the app
    // when live build this variable should be false
    public static boolean ENABLE_LOG  = false;
    //Server image storage folder path
    public static String IMAGE_URL = FILE_URL + "/uploads/labreport/";
    public static String DOC_NOTE_IMAGE_URL = FILE_URL + "/uploads/doctorNotes/";
    // Profile image storage folder path
    public static String image_folder = FILE_URL + "/uploads/profile/";
    // HEALTH CARE PROVIDER IMAGE path
    public static String HOSPITAL_IMAGE_URL = FILE_URL + "/uploads/healthCareProviderImages/";

    public static String CLIENT_ID = "YOUR_CLIENT_ID";
    public static String CLIENT_SECRET ="YOUR_CLIENT_SECRET";
    /**
     * Built once from CLIENT_ID and CLIENT_SECRET as they are at load time, without URL encoding,
     * so a "&" or "=" in them would split the query. The refresh token is appended after
     * "refresh_token=".
     */
    public static String URL_ACCESSTOKEN = BASE_URL + "/oauth/v2/token?grant_type=refresh_token&client_id="+CLIENT_ID+"&client_secret="+CLIENT_SECRET+"&refresh_token=";
    /**
     * Same /oauth/v2/token path as URL_ACCESSTOKEN, without its query string.
     */
    public static String URL_LOGIN_POST = BASE_URL +"/oauth/v2/token";// POST
    public static String ACCESS_TOKEN = "";

    public static final String SMS_ORIGIN = "HEALTH";
    /**
     * The trailing space here and the leading space in OTP_DELIMITER2 are part of the values. In
     * "OTP for HealthApp: 123456 is your OTP" the text between the two is "123456".
     */
    public static final String OTP_DELIMITER1 = "OTP for HealthApp: ";
    public static final String OTP_DELIMITER2 = " is your OTP";

    public static int itemsPerPage=25;// For Pagination
    public static int threshold = 20;// for remaining items
    // For PDF Viewer
    public static String PDF_VIEW_URL ="https://docs.google.com/gview?embedded=true&url=";
    public static int MIN_EXP=1, MAX_EXP=80;
    /**
     * Whole hours on a 24-hour clock; 9 to 18 gives a default span of nine hours.
     */
    public static int DEFAULT_OPENTIME=9, DEFAULT_CLOSETIME=18;
}
