/*
 * Shows the logged-in user's notifications in a ListView. The fragment fetches every notification
 * as a JSON array, keeps the rows whose User field matches the user name, sorts them by Id, and
 * turns them into maps for BinderData_notifi. The text view is shown in place of the list when
 * nobody is logged in or when nothing matches. The user name is read from Database_user while the
 * view is created, before the request is sent.
 */
package son.sheetmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import son.sheetmusic.BinderData.BinderData_notifi;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.R;
import son.sheetmusic.Serializable.Notifi;

/**
 * The notifications tab: the rows of getdata_notifi.php addressed to the logged-in user (the last
 * row of Database_user), newest (highest Id) first. With nobody logged in it shows the notlogin
 * text.
 */
public class Fragment_notifi extends Fragment {
    ListView lv;
    TextView tv;
    Database_user database_user;
    String username = "";
    String urlGetData_notifi = "";
    ArrayList<Notifi> arrayNotifi;
    List<HashMap<String, String>> data_notifi;
    BinderData_notifi adapter_notifi;

    public Fragment_notifi() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifi, container, false);
        lv = v.findViewById(R.id.list);
        tv = v.findViewById(R.id.tv1);
        // The host comes from the mainlink string resource, so it can be changed without touching
        // this code.
        urlGetData_notifi = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_notifi.php";

        database_user = new Database_user(getContext());
        database_user.open();
        if (database_user.getData().equals("")) {
            tv.setText(R.string.notlogin);
            tv.setVisibility(View.VISIBLE);
        } else {
            // The row numbered getidmax() - 1 is taken as the current user, and the response
            // handler later compares each row's User against this name.
            username = database_user.gettd(database_user.getidmax() - 1);
            getdata_notifi();
        }
        // The database is closed right away; the request below needs only the username string.
        database_user.close();
        return v;
    }

    private void getdata_notifi() {
        arrayNotifi = new ArrayList<>();
        // A new request queue is made on each call, and it is used for this one GET.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_notifi, null, response -> {
            // The answer can arrive after the tab was left.
            if (!isAdded()) return;
            // The list is cleared so that a second delivery does not add its rows on top of the
            // first.
            arrayNotifi.clear();
            for (int i = 0; i < response.length(); i++) {
                // Each row has its own try, so a row with a missing or wrongly typed field is
                // logged and skipped while the other rows are still read.
                try {
                    JSONObject object = response.getJSONObject(i);
                    // The match is exact and case-sensitive, so a notification for "Minh" is not
                    // shown to "minh".
                    if (object.getString("User").equals(username)) {
                        arrayNotifi.add(new Notifi(
                                object.getInt("Id"),
                                object.getString("Title"),
                                object.getString("Dates"),
                                object.getString("Linknotifi"),
                                object.getString("User")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // newest first
            Collections.sort(arrayNotifi, (a, b) -> Integer.compare(b.getId(), a.getId()));

            // Only the title, the date and the link reach the adapter; Id and User are dropped
            // once the rows have been filtered and sorted.
            data_notifi = new ArrayList<>();
            for (Notifi n : arrayNotifi) {
                HashMap<String, String> map = new HashMap<>();
                map.put("title", n.getTitle());
                map.put("dates", n.getDates());
                map.put("linknotifi", n.getLinknotifi());
                data_notifi.add(map);
            }
            // A new adapter is built for each response rather than updating the old one.
            adapter_notifi = new BinderData_notifi(getContext(), getActivity(), data_notifi);
            lv.setAdapter(adapter_notifi);
            // The empty message reads the younothave text followed by the lower-cased notifi text.
            if (data_notifi.isEmpty()) {
                tv.setText(getString(R.string.younothave) + " " + getString(R.string.notifi).toLowerCase());
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }, error -> {
            // getString needs the fragment to be attached, so the network error toast is skipped
            // when the tab has already been left.
            if (isAdded()) {
                Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(arrayRequest);
        queue.getCache().clear();
    }
}
