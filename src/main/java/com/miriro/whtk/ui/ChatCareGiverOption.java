/*
 * Shows the caregivers the user can chat with and turns the rows picked into a chat target when
 * the user leaves. initializeUI clears the stored picks and, when a network connection exists,
 * fetches the caregiver list. httpResponse parses that list into CareTakerBeans and hands it to
 * ChatUserSelectionAdapter. Picks live in Preference as a length plus one int per row under
 * "ChatUserSelectedIndex", written by saveArray and read by loadArray. Leaving by the up arrow or
 * back key joins the picked rows into comma lists. It then either opens ChatIndividualWindow for a
 * channel already in the database or returns the lists to the caller as a result.
 */
package com.miriro.whtk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.miriro.whtk.R;
import com.miriro.whtk.adapter.ChatUserSelectionAdapter;
import com.miriro.whtk.beans.CareTakerBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCareGiverOption extends WHTKBaseActivity implements HTTPResponseUpdator {
    private Toolbar toolbar;
    private URLFactory mUrlFactory = null;
    private PostRequestParam mPostRequestParam = null;
    private WHTKUtility mWHTKUtility;
    //Intent Data
    private String _StrCaregiveId, _StrCaregiverName, _StrChannelName, _StrChatType = "";
    /**
     * Number of picked rows counted while joining; above 1 makes the chat a group.
     */
    private int count = 0;
    private final int HTTP_REQ_FETCHCAREGIVERCHATLIST = 1;
    ListView List_message;
    ArrayList<CareTakerBean> CareTakerBeans;
    ChatUserSelectionAdapter chatUserSelectionAdapter;
    /**
     * Static flag read from the "fromNewChat" extra and set to false when a result is returned to
     * the caller.
     */
    static boolean fromNewChat = false;
    DatabaseHandler databaseHandler;
    private Preference mPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_caregiver_list);
        // Assigned before Preference and the network check use it.
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(context);
        mUrlFactory = new URLFactory();

        initializeUI();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        toolbar.setTitle("Messages");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Back Arrow

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        try {
            fromNewChat = getIntent().getBooleanExtra("fromNewChat", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*Initialize common UI*/
    private void initializeUI() {

        List_message = (ListView) findViewById(R.id.list_message);
        // Picks saved on an earlier visit are dropped; this visit's list saves its own.
        saveArray(new int[0], "ChatUserSelectedIndex");
        initiateChatListFetching(true);

    }

    /*Check Network*/
    private void initiateChatListFetching(boolean showProgress) {

        // With no connection only the popup shows, no fetch runs and CareTakerBeans stays null;
        // loadArray then sees the zero length saved in initializeUI, so leaving joins nothing.
        boolean mIsNetworkConnected = mWHTKUtility.haveNetworkConnection(context);
        if (!mIsNetworkConnected)
            mWHTKUtility.internetConnectionPopup(context);
        else
            FetchCaregiverChatList(showProgress);
    }

    /*Api FetchCaregiverChatList*/
    private void FetchCaregiverChatList(boolean showProgress) {

        String accesstoken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userId = mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> headerType = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accesstoken, userId);
        String url = mUrlFactory.getCaregiverChatList();
        // GET with no body; showProgress is passed on, and the reply returns to httpResponse under
        // HTTP_REQ_FETCHCAREGIVERCHATLIST.
        HttpTaskExecutor task = new HttpTaskExecutor(this, null, null, headerType, HTTP_REQ_FETCHCAREGIVERCHATLIST, HttpTaskExecutor.GET, showProgress);
        task.execute(url);
    }

    /*Http Response*/
    @Override
    public void httpResponse(String result, int currentRequestId) {
        switch (currentRequestId) {

            case HTTP_REQ_FETCHCAREGIVERCHATLIST:
                // Parsing comes first so the adapter is built on the list from this reply.
                careGiverParser(result);
                chatUserSelectionAdapter = new ChatUserSelectionAdapter(ChatCareGiverOption.this, CareTakerBeans, context);
                List_message.setAdapter(chatUserSelectionAdapter);
                break;

        }

    }

    /*Api CareGiverChatlist Parser*/
    public void careGiverParser(String output) {
        // A fresh list on each reply. Each element of "DATA" must carry all four keys, or
        // getString throws and the loop stops with the rows read so far. In that case the pick
        // array below is not resized.
        CareTakerBeans = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(output);
            JSONArray priarr = obj.getJSONArray("DATA");
            for (int i = 0; i < priarr.length(); i++) {
                JSONObject priobj = priarr.getJSONObject(i);
                CareTakerBean caremodel = new CareTakerBean();
                caremodel.strUserID = priobj.getString("iUserID");
                caremodel.strName = priobj.getString("vUserName");
                caremodel.strCareGiverType = priobj.getString("eType");
                caremodel.strChannel = priobj.getString("vChannel");
                CareTakerBeans.add(caremodel);
            }
            // One zero slot per row keeps the stored length equal to the list size. For example, 4
            // rows store 4 under "ChatUserSelectedIndex" and 0 under keys "_0" to "_3".
            int[] selectionState = new int[CareTakerBeans.size()];
            saveArray(selectionState, "ChatUserSelectedIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*save Array*/
    public boolean saveArray(int[] array, String arrayName) {
        // The length goes under arrayName, and each index goes under arrayName_i. Whatever the
        // array holds, every slot is written as 0.
        mPreference.savePreferences(arrayName, array.length);
        for (int i = 0; i < array.length; i++)
            mPreference.savePreferences(arrayName + "_" + i, 0);
        return true;
    }

    /*BackPress Intent to previous Screen*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                sendResultToPreviousActivity();

        }
        // The up arrow runs sendResultToPreviousActivity, which finishes this screen, before the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    /*send intent backpress*/
    private void sendResultToPreviousActivity() {
        int[] selectionState = loadArray("ChatUserSelectedIndex");

        StringBuilder CaregiverID = new StringBuilder();
        StringBuilder CaregiverName = new StringBuilder();
        StringBuilder CaregiverChannel = new StringBuilder();

        String delim = "";
        // Only slots equal to 1 are taken, and delim is empty before the first pick. For example,
        // picks at rows 0 and 2 with ids "5" and "9" give "5,9" and a count of 2, so the chat type
        // is "group".
        for (int i = 0; i < selectionState.length; i++) {
            if (selectionState[i] == 1) {
                count++;
                CaregiverID.append(delim);
                CaregiverName.append(delim);
                CaregiverChannel.append(delim);
                delim = ",";
                CaregiverID.append(CareTakerBeans.get(i).strUserID);
                CaregiverName.append(CareTakerBeans.get(i).strName);
                CaregiverChannel.append(CareTakerBeans.get(i).strChannel);
            }
        }
        // A count of 0 or 1 gives "single".
        if (count > 1)
            _StrChatType = "group";
        else
            _StrChatType = "single";
        _StrCaregiveId = CaregiverID.toString();
        _StrCaregiverName = CaregiverName.toString();
        _StrChannelName = CaregiverChannel.toString();
        databaseHandler = new DatabaseHandler(this);
        // The lookup uses the whole joined channel string, and the handler is closed straight
        // after.
        boolean checkDataBase = databaseHandler.alreadyExist(_StrChannelName);
        databaseHandler.close();
        if (checkDataBase) {
            Intent intent = new Intent(this, ChatIndividualWindow.class);
            intent.putExtra("CaregiverName", _StrCaregiverName);
            intent.putExtra("CaregiverID", _StrCaregiveId);
            intent.putExtra("ChannelName", _StrChannelName);
            intent.putExtra("ChatType", _StrChatType);
            startActivity(intent);
            finish();
        } else {
            // When the channel is not yet stored, the joined values go back to the calling
            // activity as RESULT_OK instead.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("CaregiverName", _StrCaregiverName);
            returnIntent.putExtra("CaregiverID", _StrCaregiveId);
            returnIntent.putExtra("ChannelName", _StrChannelName);
            returnIntent.putExtra("ChatType", _StrChatType);
            fromNewChat = false;
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        // The "ChatDatabase" flag is set to true on both branches after the intent is sent.
        mPreference.savePreferences("ChatDatabase", true);

    }

    /*Load Array*/
    public int[] loadArray(String arrayName) {
        // The length stored by saveArray sets the array size, and each slot is read from
        // arrayName_i.
        int size = mPreference.getIntValue(arrayName);
        int array[] = new int[size];
        for (int i = 0; i < size; i++)
            array[i] = mPreference.getIntValue(arrayName + "_" + i);
        return array;
    }

    @Override
    public void onBackPressed() {
        // The result is set and the screen finished before the default back handling runs.
        sendResultToPreviousActivity();
        super.onBackPressed();
    }
}
