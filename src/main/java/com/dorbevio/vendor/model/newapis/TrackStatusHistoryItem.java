/*
 * Parcelable record of one service request's status history entry, so that it can be passed
 * between Android components. One constructor rebuilds an item from a Parcel. Two value
 * constructors build it directly, and only one of them sets srGuid. writeToParcel and the Parcel
 * constructor must read and write the same nine values in the same order, and CREATOR connects
 * that constructor to the Android unmarshalling machinery. Only currentStage can change after
 * construction.
 */
package com.dorbevio.vendor.model.newapis;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevio.vendor.model.BaseModel;

public class TrackStatusHistoryItem extends BaseModel implements Parcelable {

    private String serviceRequestNo;
    private String subject;
    private String generatedDateTime;
    private String description;
    private long createdDate;
    private long lastSyncDate;
    private String sellerName;
    private int currentStage;
    private String srGuid;

    /**
     * Reads the values in exactly the order writeToParcel writes them: four strings, two longs, a
     * string, an int and a string. Adding a field means inserting it at the same position in both
     * places, or every later value is read into the wrong field.
     */
    public TrackStatusHistoryItem(Parcel in) {
        this.serviceRequestNo = in.readString();
        this.subject = in.readString();
        this.generatedDateTime = in.readString();
        this.description = in.readString();
        this.createdDate = in.readLong();
        this.lastSyncDate = in.readLong();
        this.sellerName = in.readString();
        this.currentStage = in.readInt();
        this.srGuid = in.readString();
    }

    /**
     * This constructor leaves srGuid null, and a null string still goes through the parcel round
     * trip. Note that the createdDateTime long comes before the generatedDateTime string in the
     * argument list.
     */
    public TrackStatusHistoryItem(String serviceRequestNo, String subject,
                                  long createdDateTime, String generatedDateTime, String description, long lastSyncDate, String sellerName, int currentStage) {
        this.serviceRequestNo = serviceRequestNo;
        this.subject = subject;
        this.generatedDateTime = generatedDateTime;
        this.createdDate = createdDateTime;
        this.description = description;
        this.lastSyncDate = lastSyncDate;
        this.sellerName = sellerName;
        this.currentStage = currentStage;
    }

    /**
     * Same as the previous constructor, but it also records srGuid, which is the first argument
     * here.
     */
    public TrackStatusHistoryItem(String srGuid, String serviceRequestNo, String subject,
                                  long createdDateTime, String generatedDateTime, String description, long lastSyncDate, String sellerName, int currentStage) {
        this.serviceRequestNo = serviceRequestNo;
        this.subject = subject;
        this.generatedDateTime = generatedDateTime;
        this.createdDate = createdDateTime;
        this.description = description;
        this.lastSyncDate = lastSyncDate;
        this.sellerName = sellerName;
        this.currentStage = currentStage;
        this.srGuid = srGuid;
    }
    public String getServiceRequestNo() {
        return serviceRequestNo;
    }

    public String getSubject() {
        return subject;
    }

    public String getGeneratedDateTime() {
        return generatedDateTime;
    }

    public String getDescription() {
        return description;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getLastSyncDate(){return lastSyncDate;}

    @Override
    public String getSellerName() {
        return sellerName;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    /**
     * This is the only setter, so currentStage is the one value that can change after the item is
     * built.
     */
    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public String getSrGuid() {return srGuid;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceRequestNo);
        dest.writeString(subject);
        dest.writeString(generatedDateTime);
        dest.writeString(description);
        dest.writeLong(createdDate);
        dest.writeLong(lastSyncDate);
        dest.writeString(sellerName);
        dest.writeInt(currentStage);
        dest.writeString(srGuid);
    }

    /**
     * Android looks up this static CREATOR field to rebuild items from a Parcel. newArray supplies
     * correctly typed arrays for lists of items.
     */
    public static final Creator<TrackStatusHistoryItem> CREATOR
            = new Creator<TrackStatusHistoryItem>() {
        @Override
        public TrackStatusHistoryItem createFromParcel(Parcel in) {
            return new TrackStatusHistoryItem(in);
        }

        @Override
        public TrackStatusHistoryItem[] newArray(int size) {
            return new TrackStatusHistoryItem[size];
        }
    };

    @Override
    public String toString() {
        // The debug text lists srGuid without quotes and puts sellerName last, so its order
        // differs from the parcel order.
        return "TrackStatusHistoryItem{" +
                "serviceRequestNo='" + serviceRequestNo + '\'' +
                ", subject='" + subject + '\'' +
                ", generatedDateTime='" + generatedDateTime + '\'' +
                ", description='" + description + '\'' +
                ", createdDate=" + createdDate +
                ", lastSyncDate=" + lastSyncDate +
                ", currentStage=" + currentStage +
                ", srGuid=" + srGuid +
                ", sellerName='" + sellerName + '\'' +
                '}';
    }
}
