package com.w.argps;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import java.util.Iterator;

/**
 * This activity is its own text-to-speech init listener, click handler and directions listener, so
 * all those callbacks arrive here.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener
{
    private static final int PARK_REQUEST_CODE = 1000;
    private static final int UNPARK_REQUEST_CODE = 1001;

    private TextView mStatus;
    private TextToSpeech mTts;    //text to speech

    private ListView mList;
    private TextView mgpsStatus;

    // GUI parts
    private TextView mTex_Cur_Location;
    static final int REQUEST_CODE = 1;


    private String countryCode = "";
    private String countryStr = "";
    private boolean countryCodeOkFlag;

    private String avoidHighway;
    /**
     * Starts as "DRIVING" so a travel mode is set before the user picks one.
     */
    private String navMode = "DRIVING";
    private String inputText = "";

    private String leftDriveStr = "";
    private String cmdLanStr = "";
    private String voiceCmdLanStr = "";
    private int countryCodeChkCnt = 0;

    private boolean lastKnownPos = false;
    private boolean forceNav = true;
    private String screenMode = "GNAV";


    public  GeoPoint endPoint;

    private String camLocLoaded2;


    private boolean navByGNAV = false;
    private String mTts_lan_str = "US";

    

    private SharedPreferences SP ;
    private SharedPreferences.Editor SPEditor ;

    private Parking parkM;

    private String target_name;

    private String routeType;
    private DrivingDirections.Mode mode;

    private ImageButton parkButton;
    private ImageButton modeButton;
    private ImageButton screenButton;

    private ImageButton favButton;
    private ImageButton setButton;
    private ImageButton navButton;
    private Button speakButton;
    private Button recButton;
    private Button curFavButton;
    private Button editButton;


    private GeoPoint startPoint;
    protected Iterator<GpsSatellite> Iteratorsate;
    private float[] snr;



    private boolean samePointFlag = false;




    /**
     * Permission request codes come back through onRequestPermissionsResult, not onActivityResult,
     * so they only need to be unique among permission requests.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private static final int REQUEST_AUDIO_PERMISSION = 2;

    private static final String TAG = "TextToSpeechDemo";

    private static final int INPUT_EDIT_REQUEST_CODE = 4567;

    private static final int FAV_ADDR_REQUEST_CODE = 5678;
    private static final int CUR_FAV_ADDR_REQUEST_CODE = 6789;

    /**
     * Codes given to startActivityForResult must all differ, because a returned result is told
     * apart only by this number.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int LOCATION_REQUEST_CODE = 3333;
    private static final int AROMS2_REQUEST_CODE = 8888;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 5555;

    private InterstitialAd mBAD;
    private AdView av;

    private String recQua;


    /**
     * Both storage permissions sit in one array so they can be asked for in a single request.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final int REQUEST_EXTERNAL_STORAGE = 8001;
    private static final int DIALOG1 = 1;
    private static final int DIALOG2 = 2;
    private static final int DIALOG3 = 3;

    private AlertDialog.Builder alb_SimpleDialog;
    private AlertDialog.Builder alb_SimpleDialog2;
    private AlertDialog.Builder alb_SimpleDialog3;

    private String navSystem;
    private String navSystemOld;



    private SharedPreferences SPS ;
    private SharedPreferences.Editor SPSEditor ;

    private SharedPreferences SPH ;
    private SharedPreferences.Editor SPHEditor ;

    private String ntCountryCode = "";

    private boolean waitClick;

    private String AD;
    private String ADH;

    /**
     * The database, its helper and its cursor stay null until opened, so any use before that must
     * allow for null.
     */
    private FavAddrDatabaseHelper mDatabase = null;
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;

    private CamLocDatabaseHelper camDatabase = null;
    private Cursor camCursor = null;
    private SQLiteDatabase camDB = null;


    private String locLan;
    /**
     * Comma-separated language_COUNTRY tags with no spaces; splitting on "," gives entries such as
     * "en_US" and "zh_TW".
     */
    private String locLanListStr = "da_DK,de_DE,el_GR,en_CA,en_GB,en_US,es_ES,es_XL,ga_IE,fi_FI,fr_CA,fr_FR,he_IL,hi_IN,hu_HU,id_ID,it_IT,ja_JP,nb_NO,nl_BE,nl_NL,pt_PT,ru_RU,sv_SE,uk_UA,vi_VN,zh_CN,zh_HK,zh_TW";

    private String [] AfterSplit; 

    private String strLocationProvider = "";
    private String statusStr = "";
    private Location mLocation01 ;

    private LocationManager mLocationManager01;
    private GpsStatus gpsStatus; 
    Iterable<GpsSatellite> allSatellites;

    private Camera mCamera;
    private Camera.Parameters p;

}
