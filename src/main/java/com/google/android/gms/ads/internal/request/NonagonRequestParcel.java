/*
 * Carries a set of request inputs across a process boundary as an immutable safe-parcelable value.
 * The constructor stores each argument in a final field, writeToParcel writes every field under
 * the numeric id from its annotation inside an object header, and CREATOR rebuilds an instance
 * from such a parcel. The ids in Field, Param and the write calls must agree, because readers
 * match values by id rather than by order.
 */
package com.google.android.gms.ads.internal.request;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.ads.zzzc;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@zzzc
@SafeParcelable.Class(creator = "NonagonRequestParcelCreator")
@ParametersAreNonnullByDefault
public class NonagonRequestParcel extends AbstractSafeParcelable {
  /**
   * The parcel framework calls CREATOR to rebuild an instance; it is the creator class named in
   * the class annotation.
   */
  public static final Parcelable.Creator<NonagonRequestParcel> CREATOR = new NonagonRequestParcelCreator();
  
  @SafeParcelable.Field(id = 2)
  public final VersionInfoParcel versionInfoParcel;
  
  @SafeParcelable.Field(id = 8)
  public final boolean autoCollectLocation;
  
  @SafeParcelable.Field(id = 9)
  public final String clearcutRequestId;
  
  @SafeParcelable.Field(id = 3)
  public final ApplicationInfo applicationInfo;
  
  /**
   * packageInfo is the only field marked Nullable; under ParametersAreNonnullByDefault every other
   * reference argument is expected to be non-null.
   */
  @SafeParcelable.Field(id = 6)
  @Nullable
  public final PackageInfo packageInfo;
  
  @SafeParcelable.Field(id = 4)
  public final String packageName;
  
  @SafeParcelable.Field(id = 1)
  public final Bundle signalBundle;
  
  @SafeParcelable.Field(id = 7)
  public final String webviewCookie;
  
  @SafeParcelable.Field(id = 5)
  public final List<String> experimentIds;
  
  /**
   * Arguments arrive in id order 1 to 9 while the assignments run in a different order; each Param
   * id binds an argument to the field with the same id.
   */
  @SafeParcelable.Constructor
  public NonagonRequestParcel(@SafeParcelable.Param(id = 1) Bundle signalBundle, @SafeParcelable.Param(id = 2) VersionInfoParcel versionInfoParcel, @SafeParcelable.Param(id = 3) ApplicationInfo applicationInfo, @SafeParcelable.Param(id = 4) String packageName, @SafeParcelable.Param(id = 5) List<String> experimentIds, @SafeParcelable.Param(id = 6) @Nullable PackageInfo packageInfo, @SafeParcelable.Param(id = 7) String webviewCookie, @SafeParcelable.Param(id = 8) boolean autoCollectLocation, @SafeParcelable.Param(id = 9) String clearcutRequestId) {
    this.signalBundle = signalBundle;
    this.versionInfoParcel = versionInfoParcel;
    this.packageName = packageName;
    this.applicationInfo = applicationInfo;
    this.experimentIds = experimentIds;
    this.packageInfo = packageInfo;
    this.webviewCookie = webviewCookie;
    this.autoCollectLocation = autoCollectLocation;
    this.clearcutRequestId = clearcutRequestId;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // beginObjectHeader returns the header position, which finishObjectHeader needs to fill in the
    // object's total length after all fields are written.
    int i = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeBundle(parcel, 1, this.signalBundle, false);
    SafeParcelWriter.writeParcelable(parcel, 2, this.versionInfoParcel, flags, false);
    SafeParcelWriter.writeParcelable(parcel, 3, this.applicationInfo, flags, false);
    SafeParcelWriter.writeString(parcel, 4, this.packageName, false);
    SafeParcelWriter.writeStringList(parcel, 5, this.experimentIds, false);
    // Every reference field is written with writeNull false, so a null packageInfo is left out of
    // the parcel entirely and the reader keeps its default for id 6.
    SafeParcelWriter.writeParcelable(parcel, 6, this.packageInfo, flags, false);
    SafeParcelWriter.writeString(parcel, 7, this.webviewCookie, false);
    // Booleans are always written, so autoCollectLocation is present even when false.
    SafeParcelWriter.writeBoolean(parcel, 8, this.autoCollectLocation);
    SafeParcelWriter.writeString(parcel, 9, this.clearcutRequestId, false);
    SafeParcelWriter.finishObjectHeader(parcel, i);
  }
}
