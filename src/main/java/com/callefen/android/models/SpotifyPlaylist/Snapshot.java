package com.callefen.android.models.SpotifyPlaylist;

import com.google.gson.annotations.SerializedName;

/** The reply to adding or removing playlist tracks: the playlist's new snapshot id. */
public class Snapshot {

    @SerializedName("snapshot_id")
    private String snapshotId;

    public String getSnapshotId() {
        return snapshotId;
    }
}
