/*
 * Shows the user's photo albums in a one-column list hosted by a nested fragment, loading them
 * from either the Facebook Graph API or the app's own server depending on the login type. Four
 * parallel string lists (ids, names, counts, image URLs) hold the albums; each loader fills or
 * replaces them and passes them to the fragment, which wraps them in a new AlbumsAdapter. The
 * lists are saved into the instance-state bundle and read back when the activity is recreated,
 * instead of being fetched again. The static photoNum read from the launching intent is passed
 * into every adapter.
 */
package com.rallenix.local.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.rallenix.local.R;
import com.rallenix.local.adapters.AlbumsAdapter;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsActivity extends AppCompatActivity {
    /**
     * Static, so it outlives a single activity instance and can be read by the static fragment
     * class when it builds an adapter.
     */
    private static int photoNum;
    private AlbumsFragment albumsFragment;
    /**
     * Index i of ids, names, counts and imageUrls describes the same album; the four lists travel
     * together to the fragment and into the saved-state bundle.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> counts = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);

        setupToolbar();
        readIntentExtras();

        // The fragment must be found or created before any album loading starts, because both load
        // paths and the restore branch call setAlbums on it.
        setupFragment();


        // A null bundle means a fresh start, so albums are fetched; otherwise the lists saved by
        // onSaveInstanceState are reused and no network request is made.
        if (savedInstanceState == null) {
            // 0: Facebook login, 1: server-side albums
            if (LogInActivity.loginType== 0)
                fetchAlbumsFromFacebook();
            else
            if (LogInActivity.loginType== 1)
                loadAlbumsFromServer();
        }
        else{
            ids = savedInstanceState.getStringArrayList("id");
            names = savedInstanceState.getStringArrayList("name");
            counts = savedInstanceState.getStringArrayList("count");
            imageUrls = savedInstanceState.getStringArrayList("img_url");

            albumsFragment.setAlbums(ids, names, counts, imageUrls);
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, photoNum keeps whatever an earlier instance left; a missing
        // "num" gives -1.
        if (extras != null)
            photoNum = extras.getInt("num", -1);
    }

    private void setupFragment() {
        // A recreated activity gets back the fragment the framework restored.
        albumsFragment = (AlbumsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (albumsFragment == null) {
            albumsFragment = new AlbumsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, albumsFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lists are saved as they stand, so if a fetch has not finished yet, empty lists are
        // saved and the recreated activity shows no albums without fetching again.
        outState.putStringArrayList("id", ids);
        outState.putStringArrayList("name", names);
        outState.putStringArrayList("count", counts);
        outState.putStringArrayList("img_url", imageUrls);
        super.onSaveInstanceState(outState);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            // The navigation icon behaves like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumsActivity.this.onBackPressed();
                }
            });

        }
    }

    private void fetchAlbumsFromFacebook() {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/albums",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A null response, or a response without a JSON body, ends in the log line
                        // below and leaves the lists untouched.
                        JSONObject jsonObject = null;
                        if (response != null)
                            jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            Log.d("AlbumsActivity", jsonObject.toString());
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("data"); // Array of Albums
                                int length = jsonArray.length();

                                JSONObject oneAlbumObject;
                                for (int i = 0; i < length; i++) {
                                    oneAlbumObject = jsonArray.getJSONObject(i);
                                    // Albums with a null count are skipped entirely, so none of
                                    // the four lists gets an entry for them. The picture is read
                                    // first, so an album without one adds to none of them either.
                                    if (!oneAlbumObject.isNull("count")) {
                                        JSONObject picture = oneAlbumObject.getJSONObject("picture").getJSONObject("data");

                                        ids.add(oneAlbumObject.getString("id"));
                                        names.add(oneAlbumObject.getString("name"));
                                        counts.add(oneAlbumObject.getString("count"));
                                        imageUrls.add(picture.getString("url"));
                                    }
                                }

                                // Reached only if the whole loop parsed without a JSONException;
                                // on an exception, the albums added so far stay in the lists but
                                // the fragment is not updated.
                                albumsFragment.setAlbums(ids, names, counts, imageUrls);
                            } catch (JSONException ex) {
                                Log.d("AlbumsActivity", "JSONException");
                            }
                        } else {
                            Log.d("AlbumsActivity", "jsonObject is null");
                        }
                    }
                }
        );
        // Only these fields are requested, with at most 100 albums in the response; only its data
        // array is read, so further pages are never fetched.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,count,picture");
        parameters.putString("limit", "100");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads the activity fields when it runs, so it shows whatever lists onLoaded assigned just
     * before posting it.
     */
    Runnable updateUiRunnable= new Runnable() {
        @Override
        public void run() {
            albumsFragment.setAlbums(ids, names, counts, imageUrls);
        }
    };

    private void loadAlbumsFromServer(){
        String token= PreferencesStore.getToken(getApplicationContext());

        Person person=new Person();
        PreferencesStore.loadCredentials(getApplicationContext(),person);

        ServerApi.AlbumsListener listener=new ServerApi.AlbumsListener() {
            @Override
            public void onLoaded(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> counts, ArrayList<String> imageUrls) {
                // The listener's lists replace the activity's own rather than being appended to
                // them, and the fragment is then updated on the main thread through runOnUiThread,
                // since the RecyclerView must be changed there.
                AlbumsActivity.this.ids=ids;
                AlbumsActivity.this.names=names;
                AlbumsActivity.this.counts=counts;
                AlbumsActivity.this.imageUrls=imageUrls;
                runOnUiThread(updateUiRunnable);
            }

            @Override
            public void onError() {

            }
        };

        // The stored token and the email loaded into person are passed to ServerApi, which reports
        // back through the listener above.
        new ServerApi(getApplicationContext(),listener).getGooglePhotos(token, person.getEmail());
    }

    /**
     * Static nested so the framework can recreate it on its own; it keeps the latest adapter in a
     * field so that setAlbums or onViewCreated, whichever runs later, attaches it to the
     * RecyclerView.
     */
    public static class AlbumsFragment extends Fragment {
        private RecyclerView.Adapter adapter;
        private RecyclerView recyclerView;
        private GridLayoutManager layoutManager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_albums, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            // A span count of 1 lays the albums out in a single column.
            layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        public void setAlbums(List<String> ids, List<String> names,
                              List<String> counts, List<String> imageUrls) {
            // Each call builds a fresh adapter over the given lists with the current photoNum,
            // rather than updating the existing adapter.
            adapter = new AlbumsAdapter(ids, names, counts, imageUrls, photoNum);
            // If the view has not been created yet, as can happen when the activity restores saved
            // lists, the adapter is only stored here and onViewCreated attaches it.
            if (recyclerView != null){
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
