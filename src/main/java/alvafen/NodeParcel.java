/*
 * Sends a node's id, display name and nearby flag through a Parcel inside a NodeHolder. Reading
 * unpacks the holder into a NodeInfo view, and writing packs the current NodeInfo into a fresh
 * holder, so each direction carries one nested parcelable.
 */
package alvafen;

import android.os.Parcel;
import android.os.Parcelable;

import client.wearable.api.node.NodeInfo;

import com.torsazo.android.wearable.internal.NodeHolder;

public class NodeParcel implements TorsazoParcelable {

    public NodeInfo node;

    public static final Parcelable.Creator<NodeParcel> CREATOR = new Parcelable.Creator<NodeParcel>() {
        @Override
        public NodeParcel createFromParcel(Parcel parcel) {
            return readNode(parcel);
        }

        @Override
        public NodeParcel[] newArray(int size) {
            return newNodeArray(size);
        }

        public NodeParcel readNode(Parcel parcel) {
            return new NodeParcel(parcel);
        }

        public NodeParcel[] newNodeArray(int size) {
            return new NodeParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public NodeParcel(Parcel parcel) {
        final NodeHolder nodeHolder = parcel.readParcelable(NodeHolder.class.getClassLoader());
        // The anonymous NodeInfo keeps the holder and answers each getter from it on every call,
        // rather than copying the values at construction.
        node = new NodeInfo() {
            @Override
            public String getId() {
                return nodeHolder.getId();
            }

            @Override
            public String getDisplayName() {
                return nodeHolder.getDisplayName();
            }

            @Override
            public boolean isNearby() {
                return nodeHolder.isNearby();
            }
        };
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The getters are read at write time, so if node has been reassigned since construction,
        // the new node is what gets written.
        parcel.writeParcelable(new NodeHolder(node.getId(), node.getDisplayName(), node.isNearby()), 0);
    }
}
