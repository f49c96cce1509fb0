/*
 * Runs a phone dial pad for a SIP calling app: key presses edit a number field at the caret, queue
 * a local key tone through a handler, and send in-call DTMF on the current line when online. The
 * call button strips the number to digits and either opens the in-call screen directly (while an
 * added call is pending) or offers a choice of SIM call through the host activity, internet call,
 * or a server callback/SMS. Balance and registration status live in static fields and views,
 * refreshed by a login request whose reply returns in remoteCompleated and by a connectivity
 * receiver registered in onResume and unregistered in onPause. A checkbox joins every established
 * line into an SDK conference.
 */
package com.melritra.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melritra.dialer.Remote.RemoteData;
import com.melritra.dialer.acitivites.InCallActivity;
import com.melritra.dialer.acitivites.SipHome;
import com.melritra.dialer.interfaces.Messanger;
import com.melritra.dialer.util.DailPadNumber;
import com.melritra.dialer.util.FontStyle;
import com.melritra.dialer.utils.PreferencesWrapper;
import com.portsip.PortSipSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Silences lint for inflating without a parent and for the non-static Handler subclass. The
 * fragment also receives phone numbers pushed through dialPadNumber and login results through
 * remoteCompleated.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class NumpadFragment extends Fragment implements DailPadNumber, RemoteData.OnRemoteCompleated {


    // Serializes access to mToneGenerator so creation in onCreate, use in playTone and release in
    // onDestroy never overlap on the same instance.
    private Object mToneGeneratorLock = new Object();
    private Context context = null;
    // Static so the last tip shown by any instance can be cancelled from killToast or onPause.
    private static Toast toast;
    private ImageButton ibEditdelete, contactBook;

    ImageButton zero;
    private ImageButton one, two, three, four, five, six, seven, eight, nine, sharp, star;
    private Button tv_dial, localAccess, callBack;
    private Button smsBtn, callbackbtn;
    // These views are public and static: every onCreateView overwrites them, so code elsewhere
    // always sees the views of the most recently created instance.
    public static TextView txtips;
    public static TextView balance, status, tv_plus, tv_zero;
    private TableLayout dialerPad;
    public static EditText etSipNum;
    public static CheckBox cbSendSdp, cbConfrence, cbsendVideo, cbrecVideo;
    static PortSipSdk sdk;
    // Index into the application's line array used for DTMF and hold logic; onStart sets it from
    // the "add_call" preference or resets it to 0.
    public static int _CurrentlyLine;
    private SipHome sipHome;
    RelativeLayout topfield;
    private PreferencesWrapper prefsWrapper;
    // Restored from saved state, then replaced in onCreateView by the stored preference; when true
    // the callback path keeps only dialable characters via PhoneNumberUtils.stripSeparators.
    public static boolean isDigit = false; // for selection of number type is number or String
    Ringtone tone;
    Uri notification;
    // Cached balance text, static so it survives view recreation and can be redrawn in onResume
    // without a network call.
    public static String bal;
    private static final String TEXT_MODE_KEY = "text_mode";
    // Length of each locally played key tone, in milliseconds.
    private static final int DTMF_DURATION_MS = 120;
    // Handler message code; the message object carries the Integer tone id to play.
    private static final int PLAY_TONE = 1;
    FontStyle fontStyle;
    SharedPreferences prefs;
    BroadcastReceiver bReceiver;
    // Static and rewritten by every onCreate from the system "DTMF tone when dialing" setting, so
    // the last created instance decides for all.
    private static boolean mDTMFToneEnabled;
    private ToneGenerator mToneGenerator;
    private static MyApplication myApplication;
    public static final String DEFAULT_BALANCE = "--.--";
    // Maps keypad characters to ToneGenerator tone ids; the ids passed to the handler below use
    // the same values, e.g. 10 for '*' and 11 for '#'.
    private final static HashMap<Character, Integer> mToneMap = new HashMap<Character, Integer>();
    static {
        mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
        mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
        mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
        mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
        mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
        mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
        mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
        mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
        mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
        mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
        mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
        mToneMap.put('*', ToneGenerator.TONE_DTMF_S);
        // Runs once when the class loads, so the balance shows the placeholder until the first
        // login reply arrives.
        bal = DEFAULT_BALANCE;
    }
    private MyItemClickListener myItemClickListener;

    // Pending number handed in through dialPadNumber; onCreateView copies it into the field and
    // clears it, so it is shown only once.
    private static String contactNumber;
    // Built with the default constructor, so messages run on the thread that created the fragment;
    // tone playback is funnelled through here and any exception is swallowed so a tone failure
    // never reaches a click handler.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case PLAY_TONE: {
                        // A message without an Integer object is ignored rather than played.
                        Integer tone_id = (Integer) msg.obj;
                        if (tone_id != null) {
                            playTone(tone_id);
                        }

                    }

                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    // Reacts to a "description" extra: "online" redraws status and the cached balance, "offline"
    // redraws status and writes the placeholder into both the view and the bal cache.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String description = intent.getStringExtra("description");
            if (description.equals("online")) {
                System.out.println("numfragment online ");
                setStatus();
                setBalance(bal);
            }
            if (description.equals("offline")) {
                setStatus();
                System.out.println("numfragment offline ");
                setBalance(DEFAULT_BALANCE);
            }
        }
    };
    Messanger messanger;


    String phoneNo;
    StringBuffer message;

    // The host activity must implement Messanger or the cast throws ClassCastException; the
    // SIM-call button later sends numbers through it.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Created once per fragment instance; onCreateView reads the starting text-mode flag from
        // it.
        if (prefsWrapper == null)
            prefsWrapper = new PreferencesWrapper(this.getActivity());
        if (messanger == null) {
            this.messanger = (Messanger) activity;
        }
    }
    // Saves the text-mode flag so onCreateView can read it back after recreation.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(TEXT_MODE_KEY, isDigit);
        super.onSaveInstanceState(outState);
    }

    // Reads the system DTMF setting (missing setting counts as 1, on) and creates a tone generator
    // only when tones are on and none exists yet; any failure leaves tones disabled. It then
    // starts a balance request.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mDTMFToneEnabled = Settings.System.getInt(getActivity()
                            .getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING,
                    1) == 1;
            synchronized (mToneGeneratorLock) {
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    // Volume 80 on the DTMF stream; the volume keys are bound to that stream so
                    // the user can adjust key tones while on this screen.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
                            80);
                    getActivity().setVolumeControlStream(
                            AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            // Clearing both fields makes playTone return early for the rest of this instance's
            // life.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }

        // Fires the login request; the balance text is filled in later by remoteCompleated.
        setBalance();
    }

    // Plays tone id for DTMF_DURATION_MS unless tones are off, the ringer is silent or on vibrate,
    // or the generator has been released; checking null inside the lock covers a release racing
    // with a queued message.
    private void playTone(int tone) {
        // if local tone playing is disabled, just return
        if (!mDTMFToneEnabled) {
            return;
        }
        // Also do nothing if the phone is in silent mode
        AudioManager audioManager = (AudioManager) getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

    // Binds every view, restores the text mode, and wires the dial pad, callback, contact, delete
    // and call buttons; the host activity must be a SipHome.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        sipHome = (SipHome) getActivity();
        context = this.getActivity();
        fontStyle = new FontStyle(getActivity());
        // The restored value is replaced a few lines below by prefsWrapper.startIsDigit().
        if (savedInstanceState != null) {
            isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY,
                    isDigit);
        }
        // Opens the "<package>_preferences" file, the same one PreferenceManager uses by default;
        // CallBack reads its URL parameters from here.
        prefs = this.getActivity().getSharedPreferences(
                String.format("%s_preferences", getActivity().getPackageName()),
                Context.MODE_PRIVATE);
        // The SDK instance is taken from the application object and stored statically for
        // conference() and the listeners.
        myApplication = (MyApplication) context.getApplicationContext();
        sdk = myApplication.getPortSIPSDK();
        // Inflated without a parent, so root layout parameters are not taken from the container.
        View view = inflater.inflate(R.layout.numpad_fragment, null);

        notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        tone = RingtoneManager.getRingtone(getActivity(), notification);
        txtips = (TextView) view.findViewById(R.id.txtips);
        ibEditdelete = (ImageButton) view.findViewById(R.id.ibEditdelete);
        balance = (TextView) view.findViewById(R.id.balance);
        status = (TextView) view.findViewById(R.id.call_status);

        tv_dial = (Button) view.findViewById(R.id.callImageBtn);
        localAccess = (Button) view.findViewById(R.id.local_acces);
        callBack = (Button) view.findViewById(R.id.callBackImageBtn);
        dialerPad = (TableLayout) view.findViewById(R.id.dialer_pad);
        callbackbtn = (Button) view.findViewById(R.id.callbackbtn);
        // Reads the field at click time into numberTocall, which CallBack sends as the
        // destination; an empty field only shows a toast.
        callbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberTocall = etSipNum.getText().toString();
                if (!numberTocall.equals("")) {
                    doCallBackActivity();
                } else {
                    Toast.makeText(getActivity(), "Please Enter Number First", Toast.LENGTH_SHORT).show();
                }
            }
        });
        etSipNum = (EditText) view.findViewById(R.id.etsipaddress);
        // Captured before the pending contact number is written in; the callback button overwrites
        // it at click time anyway.
        numberTocall = etSipNum.getText().toString();
        // Shows a number pushed in through dialPadNumber, then clears it so later view recreations
        // start empty.
        etSipNum.setText(contactNumber);
        contactNumber=null;

        topfield = (RelativeLayout) view.findViewById(R.id.topField);
        cbSendSdp = (CheckBox) view.findViewById(R.id.sendSdp);
        cbConfrence = (CheckBox) view.findViewById(R.id.conference);
        cbsendVideo = (CheckBox) view.findViewById(R.id.sendVideo);
        cbrecVideo = (CheckBox) view.findViewById(R.id.acceptVideo);
        // Toggling this box creates or tears down a conference of all established lines.
        cbConfrence.setOnCheckedChangeListener(new ConferenceBoxOnChange());

        zero = (ImageButton) view.findViewById(R.id.zero);
        one = (ImageButton) view.findViewById(R.id.one);
        two = (ImageButton) view.findViewById(R.id.two);
        three = (ImageButton) view.findViewById(R.id.three);
        four = (ImageButton) view.findViewById(R.id.four);
        five = (ImageButton) view.findViewById(R.id.five);
        six = (ImageButton) view.findViewById(R.id.six);
        seven = (ImageButton) view.findViewById(R.id.seven);
        eight = (ImageButton) view.findViewById(R.id.eight);
        nine = (ImageButton) view.findViewById(R.id.nine);
        star = (ImageButton) view.findViewById(R.id.star);
        sharp = (ImageButton) view.findViewById(R.id.sharp);
        contactBook = (ImageButton) view.findViewById(R.id.contactBook);
        // Opens the system picker over phone-number rows; the chosen row arrives in
        // onActivityResult under SELECT_CONTACT.
        contactBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI), SELECT_CONTACT);
            }
        });

        localAccess.setBackgroundResource(R.drawable.local_access_selection);
        callBack.setBackgroundResource(R.drawable.local_access_selection);

        // German and Portuguese locales get a localized call-button image; every other language
        // keeps the layout's default.
        if(Locale.getDefault().getLanguage().equals("de")){
            tv_dial.setBackgroundDrawable(getResources().getDrawable(R.drawable.call_btn_de));
        }else if(Locale.getDefault().getLanguage().equals("pt")){
            tv_dial.setBackgroundDrawable(getResources().getDrawable(R.drawable.call_btn_pt));
        }

        // When SipHome.netflag equals 2 the top field is hidden; the same value also hides the
        // internet option in the call-mode dialog.
        if(SipHome.netflag == 2){
            topfield.setVisibility(View.GONE);
        }else{
            topfield.setVisibility(View.VISIBLE);
        }

        etSipNum.setCursorVisible(true);

        isDigit = prefsWrapper.startIsDigit();



        // The "no_net" preference hides the call button and the top field, overriding the netflag
        // choice just made.
        if(MyApplication.getPref().getBoolean("no_net",false)){
            tv_dial.setVisibility(View.GONE);
            topfield.setVisibility(View.GONE);

        }

        // Requests a callback to the typed number: with a stored "callbacknum" it normalizes the
        // number and runs GetCallBack, otherwise it opens a dialog to save a default callback
        // number and sends nothing on this press.
        callBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (etSipNum.getText().toString().equals("")
                        || etSipNum.getText().toString() == null) {
                    Toast.makeText(getActivity(), "First enter the number",
                            Toast.LENGTH_LONG).show();

                } else {
                    // "balrec" is set before the callback number is checked, so it is set even
                    // when only the prompt dialog appears.
                    MyApplication.getPref().edit().putBoolean("balrec", true).commit();
                    String firstnum = MyApplication.getPref().getString("callbacknum", "");
                    if (firstnum != null && !firstnum.equals("")) {
                        toCall = "";
                        // In digit mode separators are dropped, e.g. "00 49 (30) 123" becomes
                        // "004930123", which formatNumber then turns into "+4930123".
                        if (isDigit) {
                            toCall = PhoneNumberUtils
                                    .stripSeparators(etSipNum.getText()
                                            .toString());
                        } else {
                            toCall = etSipNum.getText().toString();
                        }

                        toCall = formatNumber(toCall);
                        // The field is cleared before the task runs; GetCallBack reads the number
                        // from the toCall field, not from the view.
                        etSipNum.getText().clear();
                        GetCallBack gt = new GetCallBack();
                        gt.execute("");
                    } else {
                        View tview = getActivity().getLayoutInflater().inflate(R.layout.voucher,null);
                        final EditText num = (EditText)tview.findViewById(R.id.vcode);
                        num.setBackgroundColor(Color.parseColor("#b3b3b3"));
                        final AlphaDialog alpha = new AlphaDialog(getActivity(),tview);
                        alpha.show();
                        alpha.headTextView.setText("Please Enter Default Callback Number");
                        alpha.headTextView.setTextSize(16);
                        alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
                        alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
                        alpha.mid.setBackgroundColor(0);
                        alpha.head.setPadding(12, 1, 1, 2);
                        alpha.head.setBackgroundColor(0);
                        alpha.foot.setBackgroundColor(0);
                        alpha.setIcon(R.drawable.callback_btn);
                        alpha.setPositiveBtnBG(R.color.light_orange);
                        alpha.setPositiveBtnText("Save");
                        alpha.setNegativeBtnText("Cancel");
                        alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
                            @Override
                            public void positive(View v) {
                                // Saved trimmed; the user must press the callback button again to
                                // actually place the request.
                                MyApplication.getPref().edit().putString("callbacknum",num.getText().toString().trim()).commit();

                            }
                        });


                    }

                }

            }
        });

        // long press on zero inserts '+'
        zero.setOnLongClickListener(new View.OnLongClickListener() {

            // Inserts only while the text is 17 characters or fewer, so the field tops out at 18
            // like the other keys; a negative caret position skips the insert. Returning true
            // consumes the press so the normal click, which would insert '0', does not fire.
            @Override
            public boolean onLongClick(View v) {
                if (etSipNum.getText().length() <= 17) {
                    int addNumPosition = etSipNum.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(etSipNum.getText()
                            .toString());
                    if (addNumPosition >= 0) {
                        buffer.insert(addNumPosition, '+');
                        etSipNum.setText(buffer.toString());
                        etSipNum.setSelection(addNumPosition + 1);
                    }

                }
                // Tone id 0 is the '0' key tone, so a '+' sounds like a zero.
                Message msg = mHandler.obtainMessage(PLAY_TONE, 0);
                mHandler.sendMessage(msg);
                return true;
            }

        });
        // A long press clears the whole number; returning true keeps the single-character delete
        // from also running.
        ibEditdelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                etSipNum.setText("");
                return true;
            }
        });

        // One listener instance serves the call button, delete, zero and every cell of the dial
        // pad table, dispatching on the view id.
        myItemClickListener = new MyItemClickListener();
        tv_dial.setOnClickListener(myItemClickListener);
        ibEditdelete.setOnClickListener(myItemClickListener);
        zero.setOnClickListener(myItemClickListener);
        setTableItemClickListener(dialerPad, myItemClickListener);

        // On each connectivity change, an available active network marks the app online and
        // anything else marks it offline; both paths redraw the status line. Registered in
        // onResume and unregistered in onPause.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {

                    connected();

                } else {

                    disconnected();

                }

            }
        };
        return view;
    }
    // Runs the HTTP callback task; it reads numberTocall, so that field must be set before this
    // call.
    private void doCallBackActivity() {
        CallBack callBack=new CallBack();
        callBack.execute();
    }

    @Override
    public void onStart() {
        Log.v("addcall", MyApplication.getPref().getInt("add_call", 0) + "");

        if (MyApplication.getPref().getInt("add_call", 0) != 0) {
            Line line = myApplication.findSessionByIndex(_CurrentlyLine);

            // hold current line if not hold
            if (line.getSessionState() && !line.getHoldState()) {
                sdk.hold(line.getSessionId());
                line.setHoldState(true);
            }

            // switch to the line of the added call
            _CurrentlyLine = MyApplication.getPref().getInt("add_call", 0);
            System.out.println("line no in numpad " + _CurrentlyLine);

            line = myApplication.findSessionByIndex(_CurrentlyLine);
            myApplication.setCurrentLine(line);

            // unhold
            if (line.getSessionState() && line.getHoldState()) {
                sdk.unHold(line.getSessionId());
                line.setHoldState(false);
            }
        } else {
            _CurrentlyLine = 0;
        }

        super.onStart();
    }


    // Rewrites only a leading "00" international prefix to "+", e.g. "0049301" to "+49301"; "0301"
    // and "+49301" are returned unchanged. The argument must not be null.
    public static String formatNumber(String number) {
        if (number.startsWith("00")) {
            number = "+" + number.substring(2);
        }
        return number;
    }

    // Request code tying the contact picker launch to its result.
    public static final int SELECT_CONTACT = 10;

    // Only an OK result for SELECT_CONTACT is handled; the first row's NUMBER column replaces the
    // whole field, including any formatting stored with the contact.
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (reqCode == SELECT_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
            c.moveToFirst();

            int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = c.getString(column);

            c.close();
            etSipNum.setText(number);

        }
    }

    // Toggles between VISIBLE and INVISIBLE; a GONE view counts as not visible and becomes
    // VISIBLE.
    void switchVisability(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    // Builds an SMS body "call <field text>" addressed to the stored "number" preference and hands
    // it to the first send-capable app whose package or activity name contains "message". Without
    // a stored number a toast is shown; with no matching app the method returns silently.
    protected void sendSMSMessage() {
        com.melritra.dialer.utils.Log.i("Send SMS", "");

        phoneNo = MyApplication.getPref().getString("number", null);
        if (phoneNo != null) {
            message = new StringBuffer("call ");
            message.append(etSipNum.getText().toString());

            Intent intentClick = new Intent(Intent.ACTION_SEND);
            // Asks the system to open the target as a separate document task.
            intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intentClick.setType("text/plain");
            boolean found = false;
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intentClick, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // The match is case-insensitive on both names and stops at the first hit,
                    // which also fixes the target package on the intent.
                    if (info.activityInfo.packageName.toLowerCase().contains("message") || info.activityInfo.name.toLowerCase().contains("message"))
                        {
                        intentClick.putExtra("address", phoneNo);
                        intentClick.putExtra("sms_body", message.toString());
                        intentClick.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                        }
                    }
                if (!found)
                    return;
                // The chooser is still shown, but the intent is already pinned to the matched
                // package.
                startActivity(Intent.createChooser(intentClick, "Select"));
            } else {
                return;
            }
        } else {
            Toast.makeText(getActivity(), "SMS failed, please first login with internet.", Toast.LENGTH_LONG).show();
        }
    }

    // Static variant of the conference toggle: creates a conference with video resolution 2 and,
    // on a zero result, resumes any held established line and joins every established line among
    // the first eight. The application's conference flag mirrors the result.
    public static void conference() {
        int confrResult;
        int videoResolution = 2;

        confrResult = sdk.createConference(
                myApplication.getRemoteSurfaceView(),
                videoResolution, true);

        if (confrResult == 0) {

            Line[] lines = myApplication.getLines();
            // Walks exactly eight lines, so the application's line array must hold at least eight
            // entries.
            for (int i = 0; i < 8; ++i) {
                if (lines[i].getSessionState()) {
                    // The call already established.
                    if (lines[i].getHoldState())
                        // If current line on hold, first un-hold it.
                        sdk.unHold(lines[i].getSessionId());

                    sdk.joinToConference(lines[i].getSessionId());

                    // Hold state is cleared after joining so later hold/unhold toggles start from
                    // the right state.
                    lines[i].setHoldState(false);


                }
            }
            myApplication.setConfrenceMode(true);
        } else {

            myApplication.setConfrenceMode(false);
        }


    }

    // Every direct child of the table must be a TableRow or the cast throws; each cell, button or
    // not, gets the same listener.
    private void setTableItemClickListener(TableLayout tableLayout,
                                           View.OnClickListener itemListener) {
        int rowCount = tableLayout.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            int itemCount = tableRow.getChildCount();
            for (int j = 0; j < itemCount; j++) {
                View view = tableRow.getChildAt(j);
                view.setOnClickListener(itemListener);
            }
        }
    }

    // Keeps the toast in the static field so a later killToast or onPause can cancel it.
    void showTips(String TipString) {
        toast = Toast.makeText(context, TipString, Toast.LENGTH_SHORT);
        toast.show();
    }

    void killToast() {
        if (toast != null) {
            toast.cancel();
        }
    }


    // Sets the title, then either forces a fresh login request when "get_val" is set (and clears
    // the flag) or redraws the cached balance; it then updates status and starts listening for
    // connectivity changes.
    @Override
    public void onResume() {
        System.out.println("numfragment on resume");
        getActivity().setTitle(getString(R.string.dialpad_frag));
        if (MyApplication.getPref().getBoolean("get_val", false)) {
            setBalance();
            MyApplication.getPref().edit().putBoolean("get_val", false)
                    .commit();
        } else {
            setBalance(bal);

        }

        // When online, setStatus also starts another balance request.
        setStatus();

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.registerReceiver(bReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancels a pending tip so it does not outlive the screen.
        super.onPause();
        if (toast != null) {
            toast.cancel();
        }

        context.unregisterReceiver(bReceiver);

    }

    // Releases the tone generator under the lock and nulls it, so any tone message still queued
    // makes playTone return early.
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    // Updates the bal cache even when no view exists yet, so the text can be redrawn later; the
    // view gets a leading space.
    private void setBalance(String balanceText) {
        bal = balanceText;

        if (balance != null) {
            balance.setText(" " + balanceText);
        }
    }


    // Online: shows registered or unregistered from the "register" preference and requests a new
    // balance. Offline: shows disconnected and the placeholder in the view only, leaving the bal
    // cache untouched.
    public void setStatus() {

        if (myApplication.isOnline()) {

            if (MyApplication.getPref().getBoolean("register", false)) {
                status.setText(getString(R.string.registed));
            } else {
                status.setText(getString(R.string.unregister));
            }
            setBalance();
        } else {
            status.setText(getString(R.string.disconnect));
            balance.setText(DEFAULT_BALANCE);
        }
    }

    // Starts recording the current session to the path stored under str_avpathkey; it returns
    // without recording when offline, when no path is stored, when the nickname is empty, or when
    // there is no current session or its id is -1.
    private void startMediaRecord(String nickName) {
        if (!myApplication.isOnline()) {
            return;
        }

        SharedPreferences mpreferences = context.getSharedPreferences(
                String.format("%s_preferences",
                        context.getPackageName()), Context.MODE_PRIVATE);
        String aviPath = mpreferences.getString(
                getString(R.string.str_avpathkey), "");

        if (aviPath.length() <= 0) {
            return;
        }

        if (nickName == null || nickName.length() <= 0) {
            return;
        }

        Session curSession = myApplication.getCurrentSession();
        if (curSession == null || curSession.getSessionId() == -1L) {
            return;
        }


        sdk.startRecord(curSession.getSessionId(), aviPath,
                nickName, true, 125, 3, 125, 3);
    }

    // Stops recording on the current session; skipped when offline or without a valid session id.
    private void stopMediaRecord() {
        if (!myApplication.isOnline()) {
            return;
        }
        Session curSession = myApplication.getCurrentSession();
        if (curSession == null || curSession.getSessionId() == -1L) {
            return;
        }

        sdk.stopRecord(curSession.getSessionId());
    }

    // Marks the application online and redraws status, which also triggers a balance request.
    public void connected() {
        myApplication.setOnlineState(true);
        System.out.println("the connected");
        System.out.println("the connected username "
                + MyApplication.getPref().getString("username", ""));
        setStatus();
    }

    // Marks the application offline and redraws status with the placeholder balance.
    public void disconnected() {
        myApplication.setOnlineState(false);
        setStatus();
    }

    // Stores the number statically; it appears in the field the next time onCreateView runs.
    @Override
    public void dialPadNumber(String number) {

        contactNumber = number;

    }

    // Sends a login request to "<server_api>?action=login&username=<username>&password=<encoded
    // password>"; id 1 tags the reply so remoteCompleated knows it carries the balance. Only the
    // password goes through Uri.encode.
    public void setBalance() {
        RemoteData remoteData = new RemoteData(1, this);
        remoteData.execute(
                RemoteData.RESULT_XML,
                MyApplication.getPref().getString("server_api", "") + "?action=login&username="
                        + MyApplication.getPref().getString("username", "")
                        + "&password="
                        + Uri.encode(MyApplication.getPref().getString("user_password", "")));
    }

    // Handles the XML reply: takes the first "response" element and, for id 1, reads its "bal"
    // value. The first whitespace-separated token goes to doobleBal, e.g. "12.50 USD" gives
    // "12.50"; the full value is shown after the credit label only while the fragment is attached,
    // since getString needs a context.
    @Override
    public void remoteCompleated(RemoteData.RemoteProperty property) {
        if (property != null) {
            NodeList nl = property.getDocument()
                    .getElementsByTagName("response");
            Element e = (Element) nl.item(0);

            if (property.getId() == 1) {
                String[] str1 = property.getValue(e,"bal").split("\\s");
                doobleBal = str1[0];
                System.out.println("the lenght is  "
                        + str1.length);
                System.out.println("the data is  "
                        +str1[0]);
                if (isAdded()) {
                    setBalance(getString(R.string.credit)
                            + property.getValue(e, "bal"));
                }
            }
        }

        }
    // Shared working state for the call and callback paths below.
    XMLParser parser;
    // Digits-only number used for internet calls from the call button.
    String callTo;
    // Number sent by GetCallBack; set just before the task starts.
    String toCall;
    // Raw field text sent by CallBack as the destination.
    private String numberTocall;
    Element e;
    // Progress dialog shown by CallBack; onPostExecute dismisses it.
    private ProgressDialog pdial;
    String doobleBal;
    // Checking the box creates a conference and joins every established line; unchecking puts
    // every established line except the current one on hold and destroys the conference. While
    // offline the box is forced back to unchecked.
    private class ConferenceBoxOnChange implements
            CheckBox.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (!myApplication.isOnline()) {

                showTips("Not register, please regist at first.");

                // setChecked on a CompoundButton invokes this listener again when the state
                // changes.
                buttonView.setChecked(false);

                myApplication.setConfrenceMode(false);
                return;
            }

            int confrResult;

            if (isChecked) {
                int videoResolution = 2;

                confrResult = sdk.createConference(
                        myApplication.getRemoteSurfaceView(),
                        videoResolution, true);

                // Only a zero result counts as success; held lines are resumed first because they
                // are joined to the conference.
                if (confrResult == 0) {
                    showTips("Make conference succeeded");

                    Line[] lines = myApplication.getLines();
                    for (int i = 0; i < 8; ++i) {
                        if (lines[i].getSessionState()) {
                            // The call already established.
                            if (lines[i].getHoldState())
                                // If current line on hold, first un-hold it.
                                sdk.unHold(lines[i].getSessionId());

                            sdk.joinToConference(lines[i].getSessionId());

                            lines[i].setHoldState(false);


                        }
                    }
                    myApplication.setConfrenceMode(true);
                } else {


                    showTips("Failed to create conference");

                    myApplication.setConfrenceMode(false);
                    // Unchecking here re-enters this listener with false, so the teardown branch
                    // below also runs.
                    buttonView.setChecked(false);
                }
            } else {

                myApplication.setConfrenceMode(false);

                Line[] lines = myApplication.getLines();
                for (int i = 0; i < 8; ++i) {
                    // The current line stays active; every other established, unheld line is held
                    // before the conference is destroyed.
                    if (lines[i].getSessionState()
                            && !lines[i].getHoldState() &&
                            (i != _CurrentlyLine)) {
                        sdk.hold(lines[i].getSessionId());
                        lines[i].setHoldState(true);
                    }
                }
                sdk.destroyConference();
                showTips("Taken off Conference");


            }
        }
    }

    // Requests a callback from the server for toCall using the stored default callback number,
    // then reports a status code in a dialog. Any exception in the request leaves the status null,
    // which shows the error dialog.
    class GetCallBack extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String status = null;
            try {
                String firstnum = MyApplication.getPref().getString(
                        "callbacknum", "");
                // Reads the toCall field, which the caller set before execute.
                status = Balance.getCallBack(getActivity(), firstnum, toCall);
            } catch (ParseException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            // The balance is refreshed after every attempt, successful or not.
            setBalance();
            if (status != null) {
                // Codes "1" to "5" map to their own message; any other non-null code shows the
                // message for "5".
                if (status.equals("1")) {

                    status = getString(R.string.callback_response_one);
                } else if (status.equals("2")) {

                    status = getString(R.string.callback_response_two);
                } else if (status.equals("3")) {

                    status = getString(R.string.callback_response_three);
                } else if (status.equals("4")) {

                    status = getString(R.string.callback_response_four);
                } else if (status.equals("5")) {
                    status = getString(R.string.callback_response_five);
                } else {
                    status = getString(R.string.callback_response_five);
                }


                // Both buttons of the status dialog do nothing beyond closing it.
                CustomAlertDialog.showAlert(getActivity(), null, null,
                        "Status",
                        status, true,
                        "Ok", false, "Back", true,
                        new ClickPos() {

                            @Override
                            public void clickPositive(Context c) {

                            }

                            @Override
                            public void clickNegative(Context c) {

                            }
                        });
            } else {

                CustomAlertDialog
                        .showAlert(getActivity(), null, null,
                                "Error",
                                "Communication Error/First Callback number would be wrong!",
                                false, "Ok", true, "Ok", true, null);
            }

            super.onPostExecute(status);
        }
    }
    // Dispatches every dial pad, delete and call button click by view id.
    class MyItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Inserts '0' at the caret, capped like the long press at 17 before insertion;
                // this key plays only the local tone.
                case R.id.zero: {
                    if (etSipNum.getText().length() <= 17) {
                        int addZeroNumPosition = etSipNum
                                .getSelectionStart();
                        StringBuffer zerobuffer = new StringBuffer(etSipNum
                                .getText().toString());
                        if (addZeroNumPosition >= 0) {
                            zerobuffer.insert(addZeroNumPosition, '0');
                            etSipNum.setText(zerobuffer.toString());
                            etSipNum.setSelection(addZeroNumPosition + 1);
                        }

                    }
                    Message msg = mHandler.obtainMessage(PLAY_TONE, 0);
                    mHandler.sendMessage(msg);
                    break;
                }

                case R.id.one:
                case R.id.two:
                case R.id.three:
                case R.id.four:
                case R.id.five:
                case R.id.six:
                case R.id.seven:
                case R.id.eight:
                case R.id.nine:
                case R.id.star:
                case R.id.sharp: {
                    // Every id listed above sets numberString, so the charAt below always has a
                    // character.
                    String numberString = null;
                    if (v.getId() == R.id.one) {
                        numberString = "1";
                    } else if (v.getId() == R.id.two) {
                        numberString = "2";
                    } else if (v.getId() == R.id.three) {
                        numberString = "3";
                    } else if (v.getId() == R.id.four) {
                        numberString = "4";
                    } else if (v.getId() == R.id.five) {
                        numberString = "5";
                    } else if (v.getId() == R.id.six) {
                        numberString = "6";
                    } else if (v.getId() == R.id.seven) {
                        numberString = "7";
                    } else if (v.getId() == R.id.eight) {
                        numberString = "8";
                    } else if (v.getId() == R.id.nine) {
                        numberString = "9";
                    } else if (v.getId() == R.id.star) {
                        numberString = "*";
                    } else if (v.getId() == R.id.sharp) {
                        numberString = "#";
                    }
                    // Looked up before editing so DTMF goes to the line chosen in onStart.
                    Session currentline = myApplication
                            .findSessionByIndex(_CurrentlyLine);
                    char number = numberString.charAt(0);

                    int addNumPosition = etSipNum.getSelectionStart();
                    System.out.println("the enter number is  " + number);

                    StringBuffer buffer = new StringBuffer(etSipNum.getText()
                            .toString());

                    // Below 18 characters the key is inserted at the caret and the caret moves
                    // past it; at 18 the text is unchanged but DTMF and the tone still go out.
                    if (etSipNum.getText().toString().length() < 18) {
                        buffer.insert(addNumPosition, number);

                        etSipNum.setTextColor(Color.parseColor("#ffffff"));
                        etSipNum.setText(buffer.toString());

                        etSipNum.setSelection(addNumPosition + 1);
                    }

                    // When online with an established session, the key goes to the SDK as DTMF: 10
                    // for '*', 11 for '#', the digit's value otherwise, with 160 passed as
                    // duration. For '*' and '#' the break leaves the switch, so the local tone
                    // below is skipped; digits fall through to it.
                    if (myApplication.isOnline()) {
                        if (currentline.getSessionState()) {
                            if (number == '*') {
                                sdk.sendDtmf(currentline.getSessionId(),
                                        0, 10, 160, true);
                                break;
                            } else if (number == '#') {
                                sdk.sendDtmf(currentline.getSessionId(),
                                        0, 11, 160, true);
                                break;
                            } else {
                                // "7" parses to 7, the DTMF code passed for that key.
                                int digit = Integer.valueOf(numberString);
                                sdk.sendDtmf(currentline.getSessionId(),
                                        0, digit, 160, true);
                            }
                        }

                    }

                    // play the local key tone
                    if (number == '*') {
                        Message msg = mHandler.obtainMessage(PLAY_TONE, 10);
                        mHandler.sendMessage(msg);
                    } else if (number == '#') {
                        Message msg = mHandler.obtainMessage(PLAY_TONE, 11);
                        mHandler.sendMessage(msg);
                    } else {
                        int n = Integer.parseInt(numberString);
                        Message msg = mHandler.obtainMessage(PLAY_TONE, n);
                        mHandler.sendMessage(msg);
                    }

                    break;
                }


                // Removes the character before the caret, e.g. "12345" with the caret at 3 becomes
                // "1245" with the caret at 2; a caret at 0 or an empty field changes nothing.
                case R.id.ibEditdelete:
                    if (etSipNum.getText().length() > 0) {
                        int currentPosition = etSipNum.getSelectionStart();
                        StringBuffer buffer = new StringBuffer(etSipNum.getText()
                                .toString());
                        if (currentPosition != 0) {
                            buffer.deleteCharAt(currentPosition - 1);
                            etSipNum.setText(buffer.toString());
                            etSipNum.setSelection(currentPosition - 1);
                        }
                    }
                    break;
                // Builds callTo by dropping every non-digit, so "+1 (555) 010-9999" becomes
                // "15550109999" and a leading '+' is lost. With the country preference "USA" a
                // 10-digit number gets a leading 1, e.g. "5550109999" becomes "15550109999".
                case R.id.callImageBtn: {
                    SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String countrycode=pref.getString("country_code_gaur","asdgasdgf");
                    callTo=etSipNum.getText().toString();
                    callTo=callTo.replaceAll("[^0-9]","");
                    // A field with no digits shows a tip and stops here.
                    if (callTo == null || callTo.length() <= 0) {
                        showTips(getString(R.string.plz_enter_number_first));
                        break;
                    }
                    if(countrycode.equals("USA")&&callTo.length()==10){
                        callTo="1"+callTo;
                    }
                    // While an added call is pending the dialog is skipped: if registered, it sets
                    // the call flags, cancels InCallActivity.inProgress, opens the in-call screen
                    // for callTo and finishes the host activity.
                    if (MyApplication.getPref().getInt("add_call", 0) != 0) {
                        if (MyApplication.getPref().getBoolean("register", false)) {
                            MyApplication.getPref().edit()
                                    .putBoolean("balrec", true).commit();

                            MyApplication.getPref().edit()
                                    .putBoolean("isCallMade", true).commit();
                            if (InCallActivity.inProgress != null) {
                                InCallActivity.inProgress.cancel(true);
                            }
                            etSipNum.setText("");
                            Intent in = new Intent(context,
                                    InCallActivity.class);
                            in.putExtra("number", callTo);
                            in.putExtra("type", "outgoing");
                            startActivity(in);

                            getActivity().finish();

                        } else {
                            Toast.makeText(getActivity(),
                                    "Not ready to call," +
                                            "Network seems to be " +
                                            "fluctuating/unavailable !",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Both flags are written before the user picks a mode, so they stay set
                        // even if the dialog is cancelled.
                        if (MyApplication.getPref().getBoolean("register", false)) {
                            MyApplication.getPref().edit()
                                    .putBoolean("balrec", true).commit();
                            MyApplication.getPref().edit()
                                    .putBoolean("isCallMade", true).commit();

                            final Dialog dialog = new Dialog(getActivity());

                            dialog.setContentView(R.layout.custom_alert);
                            dialog.setTitle(getString(R.string.choose_call_mode));

                            Button sim = (Button) dialog.findViewById(R.id.sim);
                            Button wifi = (Button) dialog.findViewById(R.id.wifi);
                            Button abroad = (Button) dialog.findViewById(R.id.abroad);
                            Button cancel = (Button) dialog.findViewById(R.id.cancel);


                            // The internet option is hidden under the same netflag value that
                            // hides the top field.
                            if(SipHome.netflag == 2){
                            wifi.setVisibility(View.GONE);
                            }else{
                            wifi.setVisibility(View.VISIBLE);
                            }

                            // The SIM option sends the field text through formatNumber, not the
                            // digits-only callTo, plus the text-mode flag; the field is cleared
                            // only when the host reports the send succeeded.
                            sim.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyApplication.getPref().edit().putBoolean("balrec", true).commit();

                                    Bundle nb = new Bundle();
                                    nb.putString("number",
                                            formatNumber(etSipNum.getText().toString()));
                                    nb.putBoolean("isDigit", isDigit);
                                    if (messanger.send(SipHome.DID_CALL, nb)) {
                                        etSipNum.getText().clear();
                                    }
                                    dialog.cancel();
                                }
                            });
                            wifi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Registration is checked again because it can change while
                                    // the dialog is open.
                                    if (!MyApplication.getPref().getBoolean("register", false)) {

                                        Toast.makeText(getActivity(), "Not ready to call," +
                                                "Network seems to be fluctuating/unavailable !", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    MyApplication.getPref().edit().putBoolean("balrec", true).commit();
                                    MyApplication.getPref().edit().putBoolean("isCallMade", true).commit();

                                    etSipNum.setText("");
                                    Intent in = new Intent(context,InCallActivity.class);
                                    // Uses callTo as computed when the call button was pressed;
                                    // unlike the added-call path the host activity stays open.
                                    in.putExtra("number", callTo);
                                    in.putExtra("type", "outgoing");
                                    startActivity(in);
                                    dialog.cancel();
                                }
                            });
                            abroad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Outside netflag 2 this runs the same callback flow as the
                                    // callback button; with netflag 2 it falls back to an SMS
                                    // request.
                                    if (SipHome.netflag != 2) {

                                        String firstnum = MyApplication.getPref().getString(
                                                "callbacknum", "");
                                        if (firstnum != null && !firstnum.equals("")) {
                                            toCall = "";
                                            if (isDigit) {
                                                toCall = PhoneNumberUtils
                                                        .stripSeparators(etSipNum.getText()
                                                                .toString());
                                            } else {
                                                toCall = etSipNum.getText().toString();
                                            }

                                            toCall = formatNumber(toCall);
                                            etSipNum.getText().clear();
                                            GetCallBack gt = new GetCallBack();
                                            gt.execute("");
                                        } else {
                                            View tview = getActivity().getLayoutInflater().inflate(R.layout.voucher,null);
                                            final EditText num = (EditText)tview.findViewById(R.id.vcode);
                                            final AlphaDialog alpha = new AlphaDialog(getActivity(),tview);
                                            alpha.show();
                                            alpha.headTextView.setText("Please Enter Default Callback Number");
                                            alpha.headTextView.setTextSize(16);
                                            alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
                                            alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
                                            alpha.mid.setBackgroundColor(0);
                                            alpha.head.setPadding(12, 1, 1, 2);
                                            alpha.head.setBackgroundColor(0);
                                            alpha.foot.setBackgroundColor(0);
                                            alpha.setIcon(R.drawable.callback_btn);
                                            alpha.setPositiveBtnBG(R.color.light_orange);
                                            alpha.setPositiveBtnText("Save");
                                            alpha.setNegativeBtnText("Cancel");
                                            alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
                                                @Override
                                                public void positive(View v) {
                                                    MyApplication.getPref().edit().putString("callbacknum",num.getText().toString().trim()).commit();

                                                }
                                            });


                                        }

                                    } else {
                                        sendSMSMessage();
                                    }
                                    // The mode dialog closes in every branch, including after the
                                    // callback-number prompt has opened.
                                    dialog.cancel();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel(); }
                            });
                            dialog.show();

                        } else {
                            Toast.makeText(getActivity(), "Not ready to call," +
                                    "Network seems to be fluctuating/unavailable !", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
            }
        }
    }
    // Asks the callback API to connect the stored caller to numberTocall: shows a blocking
    // progress dialog, sends an HTTP GET in the background, extracts the text of a "Status"
    // element, then shows it in an alert.
    public class CallBack extends AsyncTask<Void, Integer, String> {
        /**
         * Reads the body in 4096-byte chunks until read returns 0 or -1, decoding each chunk with
         * the platform default charset and appending it.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity)
                throws IllegalStateException, IOException {
            InputStream in = entity.getContent();

            StringBuffer out = new StringBuffer();
            // Starts at 1 so the loop body runs at least once.
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);

                if (n > 0)
                    out.append(new String(b, 0, n));
            }

            return out.toString();
        }

        @Override
        protected  String doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            String text;
            String result = "";
            // Query parameters u, device and src come straight from preferences; only dst is
            // encoded, so "+49 30" goes out as "%2B49%2030". A built-in default URL is used when
            // "callback_api" is not set.
            String url = prefs.getString("callback_api", "http://203.0.113.10/billing/api/callback") + "?u=" + prefs.getString("username", "") + "&device=" + prefs.getString("devid", "") + "&src=" + prefs.getString("cli", "") + "&dst=" + Uri.encode(numberTocall);
            com.melritra.dialer.utils.Log.d("app", " url is " + url);
            System.out.println( " url is " + url);
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
                com.melritra.dialer.utils.Log.d("app", "the first url result is " + text);
                System.out.println("the first url result is " + text);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(text));
                int eventType = xpp.getEventType();
                // tagName holds the innermost open tag and is cleared on every end tag, so only
                // text directly inside a Status element is kept; for
                // "<Response><Status>OK</Status></Response>" the result is "OK", and a later
                // Status element would overwrite it.
                String tagName = null;
                // the result is the text of the "Status" element
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        System.out.println("Start document");
                    } else if (eventType == XmlPullParser.START_TAG) {
                        System.out.println("Start tag " + xpp.getName());

                        tagName=xpp.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        System.out.println("End tag " + xpp.getName());
                        tagName = "";
                    } else if (eventType == XmlPullParser.TEXT) {
                        if( tagName.equalsIgnoreCase("Status")) {
                            System.out.println("Text tagName " + xpp.getText());
                            result=xpp.getText();
                        }
                    }
                    eventType = xpp.next();
                }
                System.out.println("End document");
                com.melritra.dialer.utils.Log.d("app", "finally lthe text is " + text);
                System.out.println("finally lthe text is " + text);


            } catch (Exception e) {
                // Any network or parse failure becomes the exception's localized message, which
                // may be null and then leads to the toast in onPostExecute.
                result = e.getLocalizedMessage();
            } finally {
                // Releases the client's connections after every run, success or failure.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog was made non-cancelable in onPreExecute, so this dismissal is
            // what frees the screen.
            if(pdial != null && pdial.isShowing()) {
                pdial.dismiss();
            }
            // A non-null result, whether a Status value, an error message or an empty string, is
            // shown verbatim.
            if(result != null){
                AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Call Back Result");
                alertDialogBuilder.setMessage(result);
                alertDialogBuilder.setPositiveButton("Ok",new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }else{
                Toast.makeText(getActivity(),"Null Recieved from server", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The progress dialog cannot be dismissed by back or outside touches, which keeps the user
         * from starting another request until this one ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdial = new ProgressDialog(getActivity());
            pdial.setCancelable(false);
            pdial.setCanceledOnTouchOutside(false);
            pdial.setMessage("connecting...");
            pdial.show();
        }
    }
}
