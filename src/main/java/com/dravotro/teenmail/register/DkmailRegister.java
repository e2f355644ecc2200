/*
 * Collects a new account's username, password and confirmation, security question, answer and
 * gender, checks them locally, then posts them as a URL-encoded form to the server's user/register
 * endpoint on a background task. onCreate wires the security-question wheel and its sliding popup,
 * then finds the views, skins them and attaches click listeners; initView must run before
 * initBackground and initActions because both use the fields it fills. A register click runs
 * checkValidData, and only when that passes starts ShowProgessDialog, whose JSON result goes to
 * initCompleted. The scrolling flag is shared between the wheel's change and scroll listeners.
 */
package com.dravotro.teenmail.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.ads.Tapjoy;
import com.dravotro.teenmail.mail.settings.CheckConnectInternet;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;

import javax.net.ssl.SSLPeerUnverifiedException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmailRegister extends DKMailActivity implements View.OnClickListener {

    private Button btnBack;
    private Button btnRegis;
    private RadioButton chxFemale;
    private RadioButton chxMale;
    private EditText editTextAnswer;
    private EditText editTextPass;
    private EditText editTextRepass;
    private EditText editTextSecurityQeustion,editTextUseName;
    /**
     * Holds the latest registration task; a new one is created on each click because an AsyncTask
     * instance can be executed only once.
     */
    private ShowProgessDialog showProgess;
    /* PopUp Window manage start */
    private Animation animHide;
    private Animation animShow;

    /**
     * Panel holding the question wheel; hidden at start by initPopup, shown when the question
     * field gains focus or is clicked, and hidden again when a wheel scroll finishes.
     */
    private SlidingPanel popup;
    /**
     * Found by the same id as editTextSecurityQeustion, so both refer to one view; it is disabled
     * while the popup is open and re-enabled when scrolling finishes.
     */
    private EditText questionPopupField;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_new);
        editTextSecurityQeustion = (EditText) findViewById(R.id.editText_account_register_security_question);
        editTextSecurityQeustion.setFocusable(true);
        editTextSecurityQeustion.setFocusableInTouchMode(true);

        animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
        popup = (SlidingPanel) findViewById(R.id.popup_window);

        // Each row feeds the second wheel for the question at the same index, so the rows must
        // cover every index the question adapter returns (four questions, four rows here);
        // otherwise updateCities indexes past the array.
        String countries[][] = { { "New York", "Washington", "Chicago", "Atlanta", "Orlando" },
                { "Ottawa", "Vancouver", "Toronto", "Windsor", "Montreal" },
                { "Kiev", "Dnipro", "Lviv", "Kharkiv" }, { "Paris", "Bordeaux" } };

        // Runs before initView because it only needs editTextSecurityQeustion, found just above,
        // and the popup views.
        loadDataupPopup(countries);

        initView();
        initBackground();
        initActions();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.account_button_register_back);
        btnRegis = (Button) findViewById(R.id.account_button_register_new);
        chxMale = (RadioButton) findViewById(R.id.check_male);
        chxFemale = (RadioButton) findViewById(R.id.check_female);
        editTextAnswer = (EditText) findViewById(R.id.account_register_secutity_answer);
        editTextPass = (EditText) findViewById(R.id.account_password_new_register);
        editTextRepass = (EditText) findViewById(R.id.account_password_conform_new_register);
        editTextUseName = (EditText) findViewById(R.id.account_email_new_register);
    }
                 
    /**
     * Looks up each drawable by name in the skin package stored under the "packageSkin"
     * preference. The password drawable is shared by both password fields, and the female radio
     * gets the radio drawable on its right side rather than as its button.
     */
    private void initBackground() { // call image form Apk skin
        String packageName;
        packageName = PreferenceSkin.getPackagePreference("packageSkin", getApplicationContext());
        Drawable dr;
        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "login_bg");
        getWindow().setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "textbox_name");
        editTextUseName.setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "textbox_pass");
        editTextPass.setBackgroundDrawable(dr);

        editTextRepass.setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "radiobutton_custome");
        chxMale.setButtonDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "radiobutton_custome");
        chxFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "textbox_question");
        editTextSecurityQeustion.setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "textbox_answer");
        editTextAnswer.setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "btn_small_regit_even");
        btnBack.setBackgroundDrawable(dr);

        dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName,
                "btn_small_regit_even");
        btnRegis.setBackgroundDrawable(dr);
    }

    private void initActions() {
        btnBack.setOnClickListener(this);
        btnRegis.setOnClickListener(this);
        // Male is the default, so gender is sent as 1 unless female is picked.
        chxMale.setChecked(true);
        chxMale.setOnClickListener(this);
        chxFemale.setOnClickListener(this);
    }

    /**
     * Builds a three-row question wheel over SecurityQuestionAdapter and a five-row second wheel
     * whose items follow the chosen question. During a drag the change listener does nothing. When
     * scrolling finishes, the chosen question text is copied into the question field, the second
     * wheel is rebuilt and the popup is hidden.
     */
    private void loadDataupPopup(final String cities[][]) {

        final WheelView questionWheel = (WheelView) findViewById(R.id.country);
        questionWheel.setVisibleItems(3);
        final SecurityQuestionAdapter questionAdapter = new SecurityQuestionAdapter(this);
        questionWheel.setViewAdapter(questionAdapter);

        final WheelView city = (WheelView) findViewById(R.id.city);
        city.setVisibleItems(5);

        questionWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Skips rebuilding during a drag, so the second wheel is rebuilt once when
                // scrolling finishes rather than at every step.
                if (!scrolling) {
                    updateCities(city, cities, newValue);
                }
            }
        });

        questionWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                editTextSecurityQeustion.setText(questionAdapter.getItem(questionWheel.getCurrentItem()));

                updateCities(city, cities, questionWheel.getCurrentItem());
                popup.startAnimation(animHide);
                popup.setVisibility(View.GONE);
                questionPopupField.setEnabled(true);
            }
        });
        // Preselects index 1, but the question field stays empty until a scroll finishes, because
        // only onScrollingFinished sets its text.
        questionWheel.setCurrentItem(1);
        initPopup();
    }

    private void initPopup() {
        popup.setVisibility(View.GONE);
        questionPopupField = (EditText) findViewById(R.id.editText_account_register_security_question);
        // Focus and click both open the popup. Disabling the field afterwards keeps the keyboard
        // from editing it, so its text comes from the wheel.
        questionPopupField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    popup.setVisibility(View.VISIBLE);
                    popup.startAnimation(animShow);
                    questionPopupField.setEnabled(false);
                }

            }
        });

        questionPopupField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.setVisibility(View.VISIBLE);
                popup.startAnimation(animShow);
                questionPopupField.setEnabled(false);
            }
        });

    }

    /**
     * Set true between scroll start and finish by the scroll listener in loadDataupPopup; read by
     * its change listener.
     */
    private boolean scrolling;

    /**
     * Replaces the second wheel's adapter with the given row of cities and centres it. For the
     * five-name first row, 5 / 2 = 2 selects the third name; for the two-name last row it selects
     * index 1. index must be within the bounds of cities.
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(cities[index].length / 2);

    }

    @Override
    public void onClick(View v) {
        // Back finishes with a left fade. Register starts the network task only when
        // checkValidData passes. The radio check is a separate if, so each radio clears the other
        // and the two act as one group.
        if (v == btnBack) {
            finish();
            overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
        } else
            if (v == btnRegis) {

                if (checkValidData()) {
                    showProgess = new ShowProgessDialog();
                    showProgess.execute();
                }
            }

        if (v == chxFemale) {
            chxMale.setChecked(false);
        } else
            if (v == chxMale) {
                chxFemale.setChecked(false);
            }
    }

    private void showAlertDisconnect() {
        // Called from onProgressUpdate, so it runs on the UI thread; the OK button does nothing
        // beyond closing the dialog.
        AlertDialog.Builder buil = new AlertDialog.Builder(DkmailRegister.this);
        buil.setMessage(getResources().getString(R.string.check_not_internet));
        buil.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        buil.show();
    }

    /**
     * Code 0 means success: username and password are joined with a comma, e.g. "anna,secret1",
     * sent as the VALUE extra, and this screen finishes so back does not return to the form. Any
     * other code shows the server's message. A missing code or message lands in the JSONException
     * branch, which shows the network error toast.
     */
    private void initCompleted(JSONObject data) {
        String message = "";
        String info = editTextUseName.getText().toString() + ","
                + editTextPass.getText().toString();
        try {
            switch (data.getInt("code")) {
                case 0:
                    Tapjoy.setConnectionTapjoyWhenRegister();
                    Intent i = new Intent(DkmailRegister.this, ActivityRegisterDone.class);
                    i.putExtra("VALUE", info);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
                    finish();
                    break;

                default:
                    // code message
                    message = data.getString("message");
                    Toast.makeText(DkmailRegister.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DkmailRegister.this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the username first, then the password, stopping at the first failure. The username
     * must be non-empty with no space, so "an na" fails and the field is cleared. Password and
     * confirmation must match exactly, otherwise both are cleared; two empty passwords pass. Only
     * then are the question and answer checked, and both can show a toast in the same call.
     */
    private boolean checkValidData() {
        boolean isOk = true;
        String data = editTextUseName.getText().toString();
        if (data.length() <= 0 || data.indexOf(" ") != -1) {
            isOk = false;
            Toast.makeText(DkmailRegister.this,
                    getResources().getString(R.string.username_insert_wrong), Toast.LENGTH_SHORT)
                    .show();
            editTextUseName.setText("");
        } else {
            data = editTextPass.getText().toString();
            if (!data.equals(editTextRepass.getText().toString())) {
                isOk = false;
                Toast.makeText(DkmailRegister.this,
                        getResources().getString(R.string.password_insert_wrong),
                        Toast.LENGTH_SHORT).show();
                editTextPass.setText("");
                editTextRepass.setText("");

            } else {
                try {
                    if (editTextSecurityQeustion.getText().toString().length() <= 0) {
                        isOk = false;
                        Toast.makeText(DkmailRegister.this,
                                getResources().getString(R.string.security_question_null),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(DkmailRegister.this,
                            getResources().getString(R.string.security_question_null),
                            Toast.LENGTH_SHORT).show();
                }

                try {
                    if (editTextAnswer.getText().toString().length() <= 0) {
                        isOk = false;
                        editTextAnswer.setError("loi trong");
                        Toast.makeText(DkmailRegister.this,
                                getResources().getString(R.string.answer_null), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (NullPointerException e) {
                    isOk = false;
                    editTextAnswer.setError("loi null");
                    Toast.makeText(DkmailRegister.this,
                            getResources().getString(R.string.answer_null), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        }

        return isOk;
    }

    /**
     * Runs the registration request off the UI thread. onPreExecute copies the field texts on the
     * UI thread. doInBackground encodes them, builds the form and posts it, publishing 0 to show
     * the spinner or 1 when offline. onPostExecute dismisses the spinner and passes any JSON to
     * initCompleted.
     */
    private class ShowProgessDialog extends AsyncTask<String, Integer, JSONObject> {
        private Formatter formFormatter;
        private ProgressDialog prdConnecting;
        private String userName;
        private String passWord;
        private String securityQuestion;
        private String answer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prdConnecting = new ProgressDialog(DkmailRegister.this);
            prdConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prdConnecting.setMessage(getResources().getString(R.string.messenge_dialog_connecting));

            userName = editTextUseName.getText().toString();
            passWord = editTextPass.getText().toString();
            securityQuestion = editTextSecurityQeustion.getText().toString();
            answer = editTextAnswer.getText().toString();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Progress 0 shows the spinner through onProgressUpdate, which runs on the UI thread;
            // dialogs cannot be shown directly from this thread.
            publishProgress(0);
            JSONObject data = null;
            if (CheckConnectInternet.checkInternetConnection(getApplicationContext())) {
                int gender = 0;
                if (chxMale.isChecked()) {
                    gender = 1;
                }

                String url = getResources().getString(R.string.BASE_URL_SSL) + "user/register";
                String form = "username=%s&password=%s&secret_question=%s&secret_answer=%s&device=%s&gender=%s";
             
                // Each value is URL-encoded so characters like & or = cannot split the form, e.g.
                // "a&b" becomes "a%26b"; device is sent as android and gender as 1 for male, 0
                // otherwise.
                try {
                    userName = URLEncoder.encode(userName, "UTF-8");
                    passWord = URLEncoder.encode(passWord, "UTF-8");
                    securityQuestion = URLEncoder.encode(securityQuestion, "UTF-8");
                    answer = URLEncoder.encode(answer, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                formFormatter = new Formatter();
                formFormatter = formFormatter.format(form, userName, passWord, securityQuestion, answer,
                        "android", gender);
                form = formFormatter.toString();

                try {
                    // Posted on port 443 with the app's user agent; on either caught exception
                    // data stays null, which onPostExecute reports as a network error.
                    data = GetJSONDataUser.postJSONfromURL(url, form, 443, getResources().getString(R.string.user_agent));
                } catch (SSLPeerUnverifiedException e) {
                    e.printStackTrace();

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline: progress 1 shows the disconnect alert, and data stays null, so
                // onPostExecute also shows the network error toast.
                publishProgress(1);
            }
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values[0].intValue() == 1) {
                showAlertDisconnect();
            } else {
                prdConnecting.show();
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed on every path, including the offline one where the spinner was never
            // shown.
            prdConnecting.dismiss();
            if (result != null) {
                initCompleted(result);
            } else {
                Toast.makeText(DkmailRegister.this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Uses the same left fade as the back button.
    	overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
    }
}
