/*
 * Rebuilds an AdRequestInfoParcel from a safe-parcel stream. createFromParcel validates the object
 * header to learn where the object ends, then loops over tagged fields up to that position,
 * routing each by its field id into a local variable, and finally passes all locals to the
 * AdRequestInfoParcel constructor. Fields may arrive in any order; an id missing from the stream
 * leaves its local at null, 0, 0.0F or false, and ids with no case are skipped. newArray supplies
 * typed arrays for the Parcelable.Creator contract.
 */
package com.google.android.gms.ads.internal.request;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.IconAdOptionsParcel;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.instream.InstreamAdConfigurationParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AdRequestInfoParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end is the absolute data position just past this object's last field, taken from its header;
    // every read below is bounded by it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Each local starts at the value the constructor receives when its field is absent, so a
    // sender that omits a field produces a default here instead of an error.
    long longField25 = 0L;
    long longField31 = 0L;
    Bundle bundleField2 = null;
    AdRequestParcel adRequestParcel = null;
    AdSizeParcel adSizeParcel = null;
    String stringField5 = null;
    ApplicationInfo applicationInfo = null;
    PackageInfo packageInfo = null;
    String stringField8 = null;
    String stringField9 = null;
    String stringField10 = null;
    VersionInfoParcel versionInfoParcel = null;
    Bundle bundleField12 = null;
    ArrayList<String> stringListField14 = null;
    Bundle bundleField15 = null;
    String stringField21 = null;
    String stringField26 = null;
    ArrayList<String> stringListField27 = null;
    String stringField28 = null;
    NativeAdOptionsParcel nativeAdOptionsParcel = null;
    ArrayList<String> stringListField30 = null;
    String stringField33 = null;
    String stringField39 = null;
    String stringField41 = null;
    Bundle bundleField44 = null;
    String stringField45 = null;
    IconAdOptionsParcel iconAdOptionsParcel = null;
    Bundle bundleField48 = null;
    String stringField49 = null;
    String stringField50 = null;
    String stringField51 = null;
    ArrayList<Integer> integerListField53 = null;
    String stringField54 = null;
    ArrayList<String> stringListField55 = null;
    ArrayList<String> stringListField60 = null;
    String stringField61 = null;
    InstreamAdConfigurationParcel instreamAdConfigurationParcel = null;
    String stringField64 = null;
    Bundle bundleField65 = null;
    // Primitive locals default to zero or false; for example, a parcel holding only field 1 with
    // value 3 yields intField1 = 3 and every other argument at these defaults.
    int intField1 = 0;
    int intField13 = 0;
    boolean booleanField16 = false;
    int intField18 = 0;
    int intField19 = 0;
    float floatField20 = 0.0F;
    float floatField34 = 0.0F;
    boolean booleanField40 = false;
    int intField35 = 0;
    int intField36 = 0;
    boolean booleanField37 = false;
    boolean booleanField38 = false;
    boolean booleanField42 = false;
    int intField43 = 0;
    boolean booleanField47 = false;
    boolean booleanField52 = false;
    int intField56 = 0;
    boolean booleanField57 = false;
    boolean booleanField58 = false;
    boolean booleanField59 = false;
    // Each read advances dataPosition by the field's encoded size, which is what eventually ends
    // this loop at end.
    while (parcel.dataPosition() < end) {
      // The header word carries both the field id and the size of its payload; the read helpers
      // use it to consume exactly that payload.
      int header = SafeParcelReader.readHeader(parcel);
      // Dispatch is by id, not by position, so the writer may emit fields in any order; if an id
      // repeats, the later value overwrites the earlier one.
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          intField1 = SafeParcelReader.readInt(parcel, header);
          // Every case ends with continue back to the while test, so there is no fall-through from
          // one field into the next.
          continue;
        case 2:
          // Bundles, strings and lists are created as new objects and stay null when their field
          // never appears.
          bundleField2 = SafeParcelReader.createBundle(parcel, header);
          continue;
        case 3:
          // Nested objects are rebuilt by the CREATOR of their own type, after which the parcel is
          // positioned past this field's payload.
          adRequestParcel = SafeParcelReader.createParcelable(parcel, header, AdRequestParcel.CREATOR);
          continue;
        case 4:
          adSizeParcel = SafeParcelReader.createParcelable(parcel, header, AdSizeParcel.CREATOR);
          continue;
        case 5:
          stringField5 = SafeParcelReader.createString(parcel, header);
          continue;
        case 6:
          applicationInfo = SafeParcelReader.createParcelable(parcel, header, ApplicationInfo.CREATOR);
          continue;
        case 7:
          packageInfo = SafeParcelReader.createParcelable(parcel, header, PackageInfo.CREATOR);
          continue;
        case 8:
          stringField8 = SafeParcelReader.createString(parcel, header);
          continue;
        case 9:
          stringField9 = SafeParcelReader.createString(parcel, header);
          continue;
        case 10:
          stringField10 = SafeParcelReader.createString(parcel, header);
          continue;
        case 11:
          versionInfoParcel = SafeParcelReader.createParcelable(parcel, header, VersionInfoParcel.CREATOR);
          continue;
        case 12:
          bundleField12 = SafeParcelReader.createBundle(parcel, header);
          continue;
        case 13:
          intField13 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 14:
          stringListField14 = SafeParcelReader.createStringList(parcel, header);
          continue;
        case 15:
          bundleField15 = SafeParcelReader.createBundle(parcel, header);
          continue;
        case 16:
          booleanField16 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 18:
          intField18 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 19:
          intField19 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 20:
          floatField20 = SafeParcelReader.readFloat(parcel, header);
          continue;
        case 21:
          stringField21 = SafeParcelReader.createString(parcel, header);
          continue;
        case 25:
          // Long fields (25 and 31) stay 0L when absent.
          longField25 = SafeParcelReader.readLong(parcel, header);
          continue;
        case 26:
          stringField26 = SafeParcelReader.createString(parcel, header);
          continue;
        case 27:
          stringListField27 = SafeParcelReader.createStringList(parcel, header);
          continue;
        case 28:
          stringField28 = SafeParcelReader.createString(parcel, header);
          continue;
        case 29:
          nativeAdOptionsParcel = SafeParcelReader.createParcelable(parcel, header, NativeAdOptionsParcel.CREATOR);
          continue;
        case 30:
          stringListField30 = SafeParcelReader.createStringList(parcel, header);
          continue;
        case 31:
          longField31 = SafeParcelReader.readLong(parcel, header);
          continue;
        case 33:
          stringField33 = SafeParcelReader.createString(parcel, header);
          continue;
        case 34:
          floatField34 = SafeParcelReader.readFloat(parcel, header);
          continue;
        case 35:
          intField35 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 36:
          intField36 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 37:
          booleanField37 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 38:
          booleanField38 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 39:
          stringField39 = SafeParcelReader.createString(parcel, header);
          continue;
        case 40:
          // booleanField40 is read here in id order but passed to the constructor ahead of
          // intField35, so the final argument list follows the constructor's parameter order
          // rather than the field ids.
          booleanField40 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 41:
          stringField41 = SafeParcelReader.createString(parcel, header);
          continue;
        case 42:
          booleanField42 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 43:
          intField43 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 44:
          bundleField44 = SafeParcelReader.createBundle(parcel, header);
          continue;
        case 45:
          stringField45 = SafeParcelReader.createString(parcel, header);
          continue;
        case 46:
          iconAdOptionsParcel = SafeParcelReader.createParcelable(parcel, header, IconAdOptionsParcel.CREATOR);
          continue;
        case 47:
          booleanField47 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 48:
          bundleField48 = SafeParcelReader.createBundle(parcel, header);
          continue;
        case 49:
          stringField49 = SafeParcelReader.createString(parcel, header);
          continue;
        case 50:
          stringField50 = SafeParcelReader.createString(parcel, header);
          continue;
        case 51:
          stringField51 = SafeParcelReader.createString(parcel, header);
          continue;
        case 52:
          booleanField52 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 53:
          // Field 53 is the only integer list; like the string lists it stays null, not empty,
          // when absent.
          integerListField53 = SafeParcelReader.createIntegerList(parcel, header);
          continue;
        case 54:
          stringField54 = SafeParcelReader.createString(parcel, header);
          continue;
        case 55:
          stringListField55 = SafeParcelReader.createStringList(parcel, header);
          continue;
        case 56:
          intField56 = SafeParcelReader.readInt(parcel, header);
          continue;
        case 57:
          booleanField57 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 58:
          booleanField58 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 59:
          booleanField59 = SafeParcelReader.readBoolean(parcel, header);
          continue;
        case 60:
          stringListField60 = SafeParcelReader.createStringList(parcel, header);
          continue;
        case 61:
          stringField61 = SafeParcelReader.createString(parcel, header);
          continue;
        case 63:
          instreamAdConfigurationParcel = SafeParcelReader.createParcelable(parcel, header, InstreamAdConfigurationParcel.CREATOR);
          continue;
        case 64:
          stringField64 = SafeParcelReader.createString(parcel, header);
          continue;
        case 65:
          bundleField65 = SafeParcelReader.createBundle(parcel, header);
          continue;
        // Ids with no case, such as 17, 22 to 24, 32, 62 or anything above 65, are skipped using
        // the size in the header, so the loop stays aligned on the next header and extra fields
        // from a sender do not break parsing.
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          continue;
      } 
    } 
    // After the loop, checks that reading stopped exactly at end; a field whose size ran past the
    // object boundary makes this fail instead of returning a partly read object.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Arguments are positional, so adding a field means declaring a local with its default, adding
    // a case for its id and inserting the local at the matching constructor slot; a swapped slot
    // of the same type would still compile.
    return new AdRequestInfoParcel(intField1, bundleField2, adRequestParcel, adSizeParcel, stringField5, applicationInfo, packageInfo, stringField8, stringField9, stringField10, versionInfoParcel, bundleField12, intField13, stringListField14, bundleField15, booleanField16, intField18, intField19, floatField20, stringField21, longField25, stringField26, stringListField27, stringField28, nativeAdOptionsParcel, stringListField30, longField31, stringField33, floatField34, booleanField40, intField35, intField36, booleanField37, booleanField38, stringField39, stringField41, booleanField42, intField43, bundleField44, stringField45, iconAdOptionsParcel, booleanField47, bundleField48, stringField49, stringField50, stringField51, booleanField52, integerListField53, stringField54, stringListField55, intField56, booleanField57, booleanField58, booleanField59, stringListField60, stringField61, instreamAdConfigurationParcel, stringField64, bundleField65);
  }
  
  /**
   * Required by Parcelable.Creator for building typed arrays; every element starts as null.
   */
  @Override
  public final Object[] newArray(int size) {
    return new AdRequestInfoParcel[size];
  }
}
