/*
 * Wraps one TouchArea so it can travel through a Parcel as a nested typed object. writeToParcel
 * and both reading paths (the Parcel constructor and readFromParcel) use the typed-object form,
 * which records whether the field is null ahead of its four ints.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchAreaInfo implements Parcelable {
  public TouchArea mTouchArea;

  public TouchAreaInfo(){
    mTouchArea = new TouchArea();
  }

  protected TouchAreaInfo(Parcel parcel) {
    mTouchArea = parcel.readTypedObject(TouchArea.CREATOR);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeTypedObject(mTouchArea,i);

  }
  /**
   * Replaces the held TouchArea with a newly built instance instead of filling in the existing
   * one.
   */
  public void readFromParcel(Parcel parcel) {
    mTouchArea = parcel.readTypedObject(TouchArea.CREATOR);

  }

  public static final Creator<TouchAreaInfo> CREATOR = new Creator<TouchAreaInfo>() {
    @Override
    public TouchAreaInfo createFromParcel(Parcel in) {
      return new TouchAreaInfo(in);
    }

    @Override
    public TouchAreaInfo[] newArray(int size) {
      return new TouchAreaInfo[size];
    }
  };

  @Override
  public String toString() {
    return "TouchAreaInfo{" +
            ", mTouchArea=" + mTouchArea +
            '}';
  }
}
