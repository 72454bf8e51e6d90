/*
 * Supplies song suggestions for the request input by querying the Spotify Web API search endpoint
 * as the user types. Filtering runs on the Filter's worker thread. Unless the typed text equals a
 * title already listed, it makes a blocking request with accessToken and creates one entry per
 * artist of each returned track. Publishing runs on the UI thread, replaces songs and notifies the
 * list, and getView shows each entry's title.
 */
package app.box.listeners;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.callefen.android.R;
import com.callefen.android.models.SpotifySearch.Artist;
import com.callefen.android.models.SpotifySearch.Item;
import com.callefen.android.models.SpotifySearch.SpotifySearch;
import com.callefen.android.models.SpotifySong;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SongSuggestionAdapter extends BaseAdapter implements Filterable {
    public String accessToken;
    public Context context;
    public List<SpotifySong> songs = new ArrayList<>();

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                Timber.d("keyword: %s", charSequence);
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0, which publishResults
                // treats as invalidation.
                if (charSequence != null) {
                    boolean exists = false;
                    for (SpotifySong spotifySong : SongSuggestionAdapter.this.songs) {
                        Timber.Tree logger = Timber.Forest;
                        logger.d("Looping song %s", spotifySong.getTitle());
                        // This is an exact, case-sensitive match on the whole title. A match skips
                        // the network call and leaves count at 0, so the current list is kept but
                        // invalidated.
                        if (spotifySong.getTitle().equals(charSequence.toString())) {
                            logger.d("Song exists in previous list");
                            exists = true;
                        }
                    }
                    if (!exists) {
                        SongSuggestionAdapter songSuggestionAdapter = SongSuggestionAdapter.this;
                        String query = charSequence.toString();
                        ArrayList<SpotifySong> arrayList = new ArrayList<>();
                        // For the text "hey jude" this builds
                        // .../v1/search?q=hey%20jude&type=track&limit=10. Uri.encode escapes
                        // spaces and reserved characters, so the query stays a single parameter.
                        String url = new StringBuilder().append(app.backend.AppUtils.SPOTIFY_API_URL + "/v1/search?q=")
                                .append(Uri.encode(query)).append("&type=track&limit=10").toString();
                        OkHttpClient httpClient = new OkHttpClient();
                        try {
                            Request.Builder builder = new Request.Builder();
                            builder.addHeader("Authorization", "Bearer " + songSuggestionAdapter.accessToken);
                            builder.url(url);
                            // execute blocks until the response arrives. This method runs on the
                            // filter's worker thread, so the UI thread is not held up.
                            Response response = httpClient.newCall(builder.build()).execute();
                            Timber.Tree logger = Timber.Forest;
                            logger.d("Response code: %d", response.code());
                            // A non-2xx response is closed and rethrown as an IOException, so it
                            // lands in the same catch as network errors and yields an empty
                            // result.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("Unexpected code " + response);
                            }
                            String body = response.body().string();
                            SpotifySearch spotifySearch = new Gson().fromJson(body, SpotifySearch.class);
                            if (spotifySearch != null) {
                                for (Item item : spotifySearch.getTracks().getItems()) {
                                    // Each artist gets its own suggestion. A track with two
                                    // artists gives two entries, "A - Title" and "B - Title", that
                                    // share one track id.
                                    for (Artist artist : item.getArtists()) {
                                        SpotifySong spotifySong2 = new SpotifySong();
                                        String title = artist.getName() + " - " + item.getName();
                                        String id = item.getId();
                                        spotifySong2.setTitle(title);
                                        spotifySong2.setTrackId(id);
                                        Timber.d("Track %s", title);
                                        arrayList.add(spotifySong2);
                                    }
                                }
                            } else {
                                logger.d("SpotifySearch object is null");
                            }
                        } catch (IOException e) {
                            String message = e.getMessage();
                            Timber.d("Error occurred getting song request suggestions: %s", message);
                        }
                        filterResults.values = arrayList;
                        filterResults.count = arrayList.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Zero results keep the old songs and mark the data invalid instead of clearing
                // it. This covers an error, an empty search, or a title that was already listed.
                if (filterResults != null && filterResults.count > 0) {
                    SongSuggestionAdapter.this.songs = (List<SpotifySong>) filterResults.values;
                    SongSuggestionAdapter.this.notifyDataSetChanged();
                } else {
                    SongSuggestionAdapter.this.notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return this.songs.size();
    }

    @Override
    public Object getItem(int i) {
        return this.songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The context is taken from the parent when a row is first inflated. Recycled rows
            // skip inflation and only get their text set again.
            this.context = viewGroup.getContext();
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.song_list_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.song_suggestion)).setText(((SpotifySong) this.songs.get(i)).getTitle());
        return view;
    }
}
