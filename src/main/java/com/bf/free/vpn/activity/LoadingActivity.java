/*
 * Runs a splash screen that first compares a digest of the package name with a value from
 * NativeCaller and closes the whole task on a mismatch, then watches the database "status" node. A
 * status of "1" shows an update dialog, which on Yes reads the "link" node and opens it. Any other
 * status fetches a JSON array from NativeCaller.admobUrl(), stores four strings from its first
 * element in SecurePreferences and loads an interstitial whose ad unit is the stored "i" value.
 * Each path ends in toMain or finish, and onDestroy detaches whichever database listeners were
 * attached.
 */
package com.bf.free.vpn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bf.free.vpn.NativeCaller;
import com.bf.free.vpn.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.securepreferences.SecurePreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoadingActivity extends AppCompatActivity {

    private TextView commentsText;
    private InterstitialAd interstitialAd;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Created when the activity is constructed and shared by both the status and link references
     * below.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Both stay null until their listener is attached, which lets onDestroy tell which ones need
     * detaching.
     */
    private DatabaseReference statusRef,linkRef;
    /**
     * Kept as fields so onDestroy can remove the same listener objects that were registered.
     */
    private ValueEventListener statusListener, linkListener;
    public static String encodedBlobL        = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCMNPKW6RZFfI01Y0LvTGvFqMy5+B23U/McSDF7E9/pERDNd5QK/cCLVraBFl6cGJj6HodJZ/YlRVn4n01iY89oVtVOmiNxEvBzD8Z/HLN5f+bf4nP7BnY+DerMdB0smZjLFaa293ZJ0Ff6xwPTAwLe/7dpdIPyeF+2AMyJqVec9Mpdsw3955ln/gKfMrIKspHxhOaZAk0sFmAsBd/q4EsDF2LA5vScls1JjoQT26GL7RK3tE6fTKQFkqTPVeLxRAAZ2kUlMTRpCrnr3CvdbjGVvp0YR6/t8GtePCXc++WmijZm0u8w36GpbTkw32OqlCNtI2oHaPOxpqeTmlGaw7S9RyIQYULXjfMTGf+ggonlKTJrxx5fPB4Z/nbPewPyxgdOOrym/S+4uWb9bjGyiqSUAZsHCt0DpXpl1phAhLGmoKT2iM3MHs1Ki78A68TjgEYmzlMlHn5Pfe3/ithyMIl04hngmPhGNc52MmRriyCqmyMrtwi3AtOPsCaHHyatSg2DM6MKZdTO718MQh2/tuvwwSG3Yx3loeJrVsGeARW/1tSyUNGXW3niWhIX+P4ctMu7MScBQR4oyeT5IqPjBqtRLCoJnmUOvskslnE3rm82KHYrLpbtBuPHcSbRj3HfRROA4bvh3a5PAUnHyvzkaKOpbOQiqk9idhIo9hOZom8hblA2JqO+EsO6JMTFxLQYkSLS8+IG6DpSuD9V204Sm2VRN1UAC3bRK7I4hKDoUq/o9bRUQo3LAgpmaJhUPPFbsOYHWtfJXdVMGUu/Fd6OOf18BPph62Cp0pO86uoO7n2OD0z0ORYpTL6H0nqaV55izjZbfarisqBM/P/2UBEw6XyQ37m0AyFvVD5sraxjbDYNlKB2d+5iXvXPaEertzh9HLoNDvD9ToK+ToUXNNPCr4o25BN1TxbHaipES9a6zIV8IFSleddJyV489w125yknFHAB0fAjO5p1IWlpyva4dIaPX2sbZc9d1ugJIE67Y9C8KARUEEZportpFift6kqcQKK/wsL6bKK06zicuzM3zSIJrKDNkFEZyss/V70U95JEG+uDJNK4nTB4eb6yH5IzKou3wfblhuS5QVEmnBYhnL4Oa/kKGJYqvEDT3YmWm+QlIiRS84ZyIgJRWZDArcgJCH2Zsl5XZJMCk+/vt6V0L2pgeFGxy7G9MOyx+K4I+s1yBi2hYEn5MT7EALZ9O+bDrux56LZYRcDNJbJVQa9BciEJURIGOTvBlf44tSvcoGxmONGJZkyG8+7DDFbOMIATKivbr1lriqYfzHWWEReXdoj6bFhmMOoUpu+lzOptCf3QA1hfTwVEb21dOlwcnk+U0GNnvHT4sbNfKh9NkVSBbPLCbDByZxWHXTvlDJGYM3AUyL0LMUJ8/2LUvWZq2sqsvCZudInHGzPi1FjYLMmXKLLeok/LQnrkzrXCGA6rxxbzAfIvUOWoH6veq8S6ZHr7JVmwI14uWwm6csnkrNUHq53xNcfPKPq+fJ13e1U4fuaKobGdy7KhH5McjW6SVeWakeH5FSKeCl8CxftqocUwWvjMJNP/4GgtE0QpYP==";
    public static String encodedBlobO        = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCKvaukAInoH+vyrhazu6qcY64l4sRWmm47wRHSiZbp3eZsW5nDeMCQmsbDmaJUrSFM7vNqA/aaTkWeXuDBYt6Q9wyRnqJZ4pFz4OV6g/y0luf66bA8DkiaGh+PMWeVvKQZu4ZGfUN/jQWSU+DO9DnZdpg0VKVUBuFmcLddJFdmVdxFsUiYkOdkMyVQLF7LU1I704tmdcW6IAzalvRzCWRZdGS/lnDSYMrtVumVU8uV0BP6yMkU81yyX416LZiKiO6Nyg4+sm19/v4Er3blfsd69JqaVLjDL1KjJTDZ//kKCURuNunc92NCg5zoSw9NlUJsMqr2maR5caVXOwyyAMk/JtTOJGZPcgLZLYJcihFrpiYWOmBWkeRaK20ziIoQWo0j04n3RqSENu4ItVUM7UnLRyx/NxMkc6Xr6UN25za4bbJQkhGL05GrA2dEoGNLzKYis9ijBM9g93jBBshA1NnChoBiIAXDPPDyPmwxAvbRDkUFLkhd6DmifNWBhXPd27eKMu8c04nd2W7ZH145AiWmesq+I2OW73DBzfpL/j7W8teDF8q02fuW4f9lvTvbMN4Y0fXHifLSj5M8mPwWkCAPCfq82H5+aQDoy+DzlAIiBVSd4HAOQQi1RiTqMRfzcnfS2tP6zfuHfne9DzVUKdzODJ1mV/SvcwfWQVvb192ASGqEawZk2cD/ZSaMuMCUlwyUaNLGeoeeosjdNXppPmRs4eiBj0cL3IOY1qCcODL1/vE2WCYNmFRFhnUgKZRitGAOp53Y6zkdehrZDrISxP2yPdgPZKQyNDk7SMX6NrouPjA35hjn8e0wWKrUALLdQnfCiH9ojufIP4gmju36yja0tFZUHzcfl0ScikPTKm6SaSJWd70lA404ERveX0MG91c1ycOT3SMtQvDYVbSO3SJrVvdMqlKgqVxAYQhd5K26KDIxykSdzs70KEr2wW9RR6pztUSjJFupECU9flyKJJ2ebRotdGIleOB8L3xznrb3l0NjNNM10Yp2PyPXSBoi9QA7j56At0c7rg4ikfY2mmawhFvGoWDb/1x9B9Ihch3Iy85qOboE58mL5+iTRc2G9YoPg+dnXCE97QrdhgSuNOQpQD1phq1r53sMD6BiiDXYD3uIktYsJmBOYqOpikTzmdYQzUNQe7muXIZ1pMhErmfkN0TuHe8MqMm6JOzRK1U2X77H+z65PQGhJmvUT24fl8aupZv4zSGVnQp0qsWO5Jge9KqXGLchF5hB+BmQyzVVJtcMhNEAyuZNV3mrY6mj+dJh+sQ27rvwdBjs2JA3NHJpUVpHFk94vr+gp7KVpIA9/KxS4gq7iNg77JMe3xYKlJk7mlxZVkmEQ6WFIULG7+/q5TjBMueY7zDrYenpLavPkV9zVmo1j1I2OaUGd/q5K6vCTkb7TnI3pg16Uco63tlgXBW/wObXswv/hY1DXEAvT4vlS/qiEXbqNkUYa7gRsj9E+YwDz8lQSZEctJnfVcouuWQQ/1Z+cC+rqzJov9LW5teGLSlYhwIzkOSxwNoxfkf2bZtcLsY3UmD4mxBaSQYi/DEOzva4mJsVAm6=";
    public static String encodedBlobP        = "IWKwIwXTavTd3d74wtp3bS2Z2VyJnDQU5X69IV3ADSezsChrIImCUn5BUjJmgIc3fktz4rGsTg858F88DqsmASfbFaARDLZEiAWuVuvmoiUInsBYIkj2B07R84lIq0i1kdiwbZfgYpaVExAhkHq6s/M41PqoMwLApdwHLYhE2WGwo0DLtlQuKH3fgwKN3fjD2j1Be4LPgeiX/l2hM7VxrcXNoaVS4j993EZOm7hxijNbq8sB/NaDHxBTJtQ0FZRkBWY+T5JFx1MZIlNuuOxlADwnrr3RQLC6eIxLl9r47vKN83Hyl9gZr2jabMM/dbmhXb7GniHOqIzsuKWIh9Ujkw==";
    public static String encodedBlobH        = "KwWLk6xj4mLdKnVjXlnDTYl1/HgpqckprnwR8ru7MxvtV+4VgVBfMXxk+keTTswydGxd2LErSetFtUBMlph1U4uYrf0I1X3Rz/DnYs66ST9SNyB+qnBNr5SrtWkA7WXtyNEcGRJqTQPbf2uBVcEEkcC/buJ5TVWnKsYgRhOyCinxPa21MpWcK1FfvFvfS8NAU2HEiR2T6sF3WwQ24VgDcnNZFm+IA6R4aVQkDyxVJELKl4J4sYQgv8sfuZvP0/IPKgv4U3dCnaZHBbbCe9l8G6Sijl65vjCcYsfzj/I/XRTgZo1mwxY+meO9K9Iox1rOsnxFd7zbaPIGYNmNaJ/j+w==";
    public static String encodedBlobM        = "YwO8jUL/NZJ4gLe6ngXDb4hfMEaG/VilSk313qBCZGm1qJLzFp5bB43rDFJ61ZBKCOpJFYUIXaQgOfCJub8BCIWQWqvbmqYD0nfYo478qlpeON0E55hdqWbypkazOfKR9RuFeDrbokGNQ9/j60z23fuHuadrfad+dVgswQMOGDbPgZ0cyx4VVJpezzfcfngwV+1JFcvXpYfMabHLmU0XzDBhyVgI9QfZfUFF2e5gjkRE6DSJ0FBBVe5GAT3veMaY0wvH5CSBf0O9JVpY9EIaN/5qYNHrVBe3voS5xBtBkZwLO/Dm4QBIt2FJiRAupdNRpjmKZa97V8l/JZrIWpETxg==";
    public static String encodedBlobX        = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCkXi/rXA0cEYfODtxpiR2rzex4ISwANvwyPDJOUq47FleHwqhS83iADS/ERlL94IGA6IMytqfZk6zjdxjMrIuLe+bgowPlfiA9YgwDnsbV6ODJJtokzowXd5Cgg87oszSRppIxTjAuKPxnP6CTsRXGZURgCAbxD/Klt7tlxNmrC5TjN6DGV7zIB7Q80znQL3hhzbCPUjAwYtifRp+ZqeKeCSHdJTgNCHW+N27CTvEjSp4WmmAgCH2cWIdPKPQgOKnTmRMYBbzIYSSNzHSeskkp66rndQgFyEmPS+WZAqBFuszo6rDyYLTBoTVVyDtzn/UYaJ+baE4XjT4ZgoJoaag0PoCFVVFUqaGQX+2v1tOHDnKkHLXE3dHuqqbmJrQVR0cpSWvXCBYZd9AspfvEHbR9glChlmHpY8mXd/dWwLRSIJOXLPt0wKpkZF08yvcomBphHc9UF2RFd/onxpgyp6O/9AfYRjyJsCw6n0aNgnW6uaZYykQoVTAvVC0H5XKKPq+kbfIb2a/X10Q0fSOLi9hT1JJE6Vgdc1gNJJuokI4akkgfBxFw2cXni+Nh11SGnTfNrk+qNJ1iC6+bDdYQldcREIy40Zy+UvHelcuyuiBhUIqOzpAUeAGH+txzxsxhCwRo2UqOu4btoGWPtiEStYL250REEg20lXLNqFlQl9jbs2cJd/ge34kF4KFSbOQJp75nuEwNiLyQIxuvbWj2p6wqkFw0/Z0NV9kxk9fEg2ZDpuPVmG6a1gwIvpK8Mt4aN/zp9P8nxySrKudEBbMpYEY5gQCMXd6No5r31e06V+TBUD8UA2rdYdUX7bxAOZS9LTjSVC229qj/c3VedDaQIzLHzWtTKxfTJytAxXWXBDRYnKQUg3N3fwTJh75Siw7UEUqqDJ/Na/sMpRqfjr27ilO2thqxqbxIwNzVw3LW5WiIyiImNuQqUaO3O8fSau9GMasXB+HPZ0r+KhddXJi+tVvfxJY/vRgMbaqZsgE/kNK7rDCewsEkhA77OeouwfzLGwVM8tld6YD5OnTCKllil96AkqGIrOxO8JMpuRtQxtH2xTOSecK41x4TFTi1OkdnQhv5lcw5mYQAFT8lJwaIpMtA6i8PDnxyvRoxDFeh0tm5TDiS64Y6K3aMcF/1KhPnSQVX8bRCACMpbnXn6oSgM912R/EQmYyLW69WP8jAXP1vyvDNsOLQ+5Gn/MFSt1UjJPT1DIRXHyAFA7GSEyvh84k+ed2jMicjlQd59GA+eSJB4v0Ayv+aVyXeUQY9iUgTqTczmX0Riz9lChs5LMqvIrSMFPuCHgxHwItFX6zuhdpZQ/6303SXSzsuJFTr85mGJGnHPOyNoYMwPJ5Ru94MlfO25dm9goOsQmZIuVk85r5dhySf6bEves9LaRG8ixsj5anJJ1bxt3I4CT0D/7Tl9Nvgqhfpq/jS9eQHxQ8APdc0TBJUUUjAjVTzKY8UJx5nigjj8iVwteKJdrDJK05x6cSOj7R7oo+/MC72/5RPIbSJLrd0QmljAhthsVPwZGTqAuxRXLYvr3gcCbmDBVozdIsIc/+S2Hc8sdferm==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integrity check: a hash of the package name must match the native code
        if(onLoader(getApplicationContext().getPackageName(), NativeCaller.type()).charAt(25) != NativeCaller.code().charAt(0)) { finishAffinity(); return; }

        setContentView(R.layout.activity_loading);
        loadAds();
    }
    private void loadAds() {

        // A minimum fetch interval of 0 makes each fetch go to the server instead of reusing
        // cached values; defaults come from the XML resource.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Runs asynchronously and is not awaited before the status listener is attached.
        mFirebaseRemoteConfig.fetchAndActivate();
        // Created here with the application context so requestAds can set its ad unit and load it
        // later.
        interstitialAd = new InterstitialAd(getApplicationContext());

        statusRef  = database.getReference("status");
        statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The node is read as a String. addValueEventListener calls back with the current
                // value and again on every change, so this branch can run more than once while the
                // activity lives.
                String status = dataSnapshot.getValue(String.class);
                // Only the exact string "1" leads to the dialog; any other value starts the ad
                // configuration fetch.
                if (status.equals("1")) updateDialog();
                else getAdmob(NativeCaller.admobUrl());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        statusRef.addValueEventListener(statusListener);

    }

    private void getAdmob(String url) {

        // With a null body this is a plain GET; Volley delivers both callbacks on the main thread.
        // On a network or parse error the app still goes straight to the main screen.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, response -> {

            // Gson maps the whole response onto an array of AdmobModel, and only element 0 is used
            // afterwards.
            AdmobModel[] data = new Gson().fromJson(response.toString(), AdmobModel[].class);
            SecurePreferences sp = new SecurePreferences(LoadingActivity.this);
            // The four values go under single-letter keys; requestAds later reads "i" back as the
            // ad unit id.
            SecurePreferences.Editor edit = sp.edit();
            edit.putString("b", data[0].getB()).apply();
            edit.putString("i", data[0].getI()).apply();
            edit.putString("r", data[0].getR()).apply();
            edit.putString("n", data[0].getN()).apply();
            // Called only after the preferences have been written, since the ad unit comes from
            // them.
            requestAds();
        }, error -> { error.printStackTrace(); toMain(); });

        // Builds a fresh request queue for this single request.
        Volley.newRequestQueue(this).add(arrayRequest);

    }

    private void updateDialog() {
        // Yes moves on to fetching the update link; No finishes this activity without ever
        // reaching MainActivity.
        new AlertDialog.Builder(this)
                .setTitle("Update Available !")
                .setMessage("Pembaruan aplikasi telah tersedia.\nUpdate sekarang")
                .setPositiveButton("Yes", (dialogInterface, i) -> openUpdateLink())
                .setNegativeButton("No", (dialogInterface, i) -> finish())
                .show();
    }

    private void openUpdateLink() {

        // This node is read only when the user accepts the update dialog, so linkRef stays null
        // otherwise.
        linkRef =database.getReference("link");
        linkListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Read as a String and parsed as a URI for an ACTION_VIEW intent, which lets the
                // system pick the app that opens it.
                String link = dataSnapshot.getValue(String.class);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
                // This activity closes once the viewer has been started; a later change to the
                // node would fire this callback again.
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        linkRef.addValueEventListener(linkListener);

    }

    private void requestAds() {

        SecurePreferences sp = new SecurePreferences(getApplicationContext());
        // Returns null when "i" was never stored.
        String adUnitId = sp.getString("i", null);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed ad load still leads to the main screen, so the user is never stuck on
                // loading.
                toMain();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // MainActivity is started and this activity's finish is requested before show is
                // called on the loaded interstitial.
                toMain();
                interstitialAd.show();
            }
        });
    }

    /**
     * Shared exit for every non-update path: the Volley error, a failed ad load and a loaded ad.
     */
    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // Hashes the input with the given algorithm and returns it as upper-case hex
    private static String onLoader(String key, String string) {
        try {
            // string is the algorithm name; an unknown name throws NoSuchAlgorithmException, which
            // is caught and turned into a null return.
            MessageDigest messageDigest = MessageDigest.getInstance(string);
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // of the package name.
            byte[] input = messageDigest.digest(key.getBytes());
            StringBuffer buffer = new StringBuffer();
            // Adding 0x100 forces three hex digits and substring(1,3) keeps the last two, giving a
            // zero-padded pair: byte 0x0A becomes 0x10A, "10a", then "0a"; byte -1 is masked to
            // 0xFF, becomes 0x1FF, "1ff", then "ff".
            for (int i = 0; i < input.length; i++) buffer.append(Integer.toHexString(0x0100 + (input[i] & 0x00FF)).substring(1,3));
            // Upper-casing turns "0a" into "0A", so the compared character is always a digit or A
            // to F.
            return buffer.toString().toUpperCase();
        }
        catch (NoSuchAlgorithmException ignored) { return null; }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks are needed because onCreate can return before loadAds runs, and linkRef is
        // set only after the user taps Yes.
        if (statusRef != null) statusRef.removeEventListener(statusListener);
        if (linkRef != null) linkRef.removeEventListener(linkListener);
    }

}
