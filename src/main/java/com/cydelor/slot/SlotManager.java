/*
 * Keeps one shared list of ad slots and a display type resolved for each slot code. When the saved
 * day differs from today it pulls fresh config on a worker thread and hands the result back
 * through a Handler; otherwise it restores the slots from a private JSON file. Both paths fill
 * slotList and slotTypes and then answer pendingCallbacks. Types are re-rolled from the slot
 * descriptions every time they are resolved.
 */
package com.cydelor.slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.melnetor.util.CommonUtils;
import com.melnetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.fresbo.thumb.ThumbnailCache;
import com.cydelor.service.slot.Slot;
import com.cydelor.service.slot.SlotConfigResponse;
import com.cydelor.service.slot.SlotConfigService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotManager {

  private static SlotManager instance = new SlotManager();
  private Map<Integer, Integer> slotTypes = new HashMap<>();
  private List<Slot> slotList = new ArrayList<>();
  /**
   * Callbacks are keyed by slot code in insertion order; notifyPendingCallbacks answers them and
   * then discards all of them.
   */
  private Map<Integer, List<SlotTypeCallback>> pendingCallbacks = new LinkedHashMap<>();
  private final static String SLOTS_FILENAME = "shitPath";

  public static SlotManager getInstance() {
    return instance;
  }

  private SlotManager() {
  }

  /**
   * 0, none loading
   * 1, loading
   * 2, loaded
   */
  private int loadState = 0;

  /**
   * loadState becomes 1 before a path is chosen; later steps set it to 2 on success or 0 on
   * failure.
   */
  public void load(final Context context) {
    loadState = 1;
    if (shouldReload(context)) {
      pullSlots(context);
    } else {
      loadCachedSlots(context);
    }
  }

  /**
   * Every slot whose code matches starts a thumbnail load, so duplicate codes fire the callback
   * more than once, and an unknown code never fires it.
   */
  public void loadBitmapForSlot(Context context, final int slotId, final BitmapCallback callback) {
    for (Slot slot : slotList) {
      if (slot.getCode() == slotId) {
        ThumbnailCache.getInstance().loadThumb(context, slot.getImgurl(), new ThumbnailCache.ThumbnailCallback() {
          @Override
          public void onLoadResThumb(Bitmap bitmap, String path) {
            callback.onBitmapLoaded(bitmap);
          }
        });
      }
    }
  }

  public String getWebUrl(int slotId) {
    for (Slot slot : slotList) {
      if (slot.getCode() == slotId) {
        return slot.getWeburl();
      }
    }
    return "";
  }

  /**
   * Should reload config data
   */
  private boolean shouldReload(Context context) {
    if (isDateChanged(context)) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isDateChanged(Context context) {
    int currentDay = getCurrentDay();
    // Days are stored as the int form of yyyyMMdd; the default 0 never equals a real day, so the
    // first run always reloads.
    int savedDay = PreferenceManager.getDefaultSharedPreferences(context).getInt("openShitConfigDateKey", 0);
    if (currentDay == savedDay) {
      return false;
    } else {
      return true;
    }
  }

  private int getCurrentDay() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    String strDay = dateFormat.format(new Date(System.currentTimeMillis()));
    return Integer.valueOf(strDay);
  }

  private void saveSlotsAndDate(Context context) {
    boolean saved = writeSlotsFile(context);
    if (saved) {
      // The day is recorded only after the file is written, so a failed write makes the next load
      // pull again; commit writes synchronously.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("openShitConfigDateKey", getCurrentDay()).commit();
      loadState = 2;
    }
  }

  private void pullSlots(final Context context) {
    // Without a network the load fails at once, but pending callbacks still run for any slot types
    // resolved earlier.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      loadState = 0;
      notifyPendingCallbacks();
    } else {
      // The Handler is created on the calling thread so that posted work returns to it; that
      // thread needs a Looper.
      final Handler handler = new Handler();
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          SlotConfigService service = new SlotConfigService(context);
          SlotConfigResponse response = service.getMi();
          // On success the worker thread replaces slotList and rebuilds slotTypes from scratch
          // before posting back.
          if (response.isSuccess() && response.getSlots() != null) {
            slotTypes.clear();
            slotList = response.getSlots();
            for (Slot slot: slotList) {
              int slotType = resolveSlotType(slot);
              slotTypes.put(slot.getCode(), slotType);
            }
            handler.post(new Runnable() {
              @Override
              public void run() {
                // Callbacks run before the save, so they see the new types even if writing the
                // file later fails.
                notifyPendingCallbacks();
                saveSlotsAndDate(context);
              }
            });
          } else {
            loadState = 0;
            handler.post(new Runnable() {
              @Override
              public void run() {
                notifyPendingCallbacks();
              }
            });
          }
        }
      });
      thread.setName("pullSlotsTypeThread");
      thread.start();
    }
  }

  private void loadCachedSlots(Context context) {
    // readSlotsFile both returns and installs the cached slots, so slotList and slotTypes are
    // already set when the callbacks run.
    List<Slot> slots = readSlotsFile(context);
    if (slots != null) {
      loadState = 2;
    } else {
      loadState = 0;
    }
    notifyPendingCallbacks();
  }

  private boolean writeSlotsFile(Context context) {
    boolean saved = false;
    String json = new Gson().toJson(slotList);
    if (slotList == null || json == null) {
      return false;
    }

    FileOutputStream outputStream = null;

    // Any exception while opening or writing leaves saved false; MODE_PRIVATE replaces earlier
    // contents.
    try {
      outputStream = context.openFileOutput(SLOTS_FILENAME, Context.MODE_PRIVATE);
      outputStream.write(json.getBytes());
      saved = true;
    } catch (FileNotFoundException e) {

    } catch (IOException e) {

    } catch (NullPointerException e) {

    } finally {
      CommonUtils.closeQuietly(outputStream);
    }

    return saved;
  }

  /**
   * Reads the whole file and parses it with Gson. A missing file is logged and leaves the text
   * empty, which Gson turns into null, so slotList becomes an empty list and null is returned.
   */
  private List<Slot> readSlotsFile(Context context) {
    List<Slot> slots = null;
    FileInputStream inputStream = null;
    String jsonResult = "";
    try {
      inputStream = context.openFileInput(SLOTS_FILENAME);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = 0;
      while ((len = inputStream.read(buffer)) != -1) {
        bos.write(buffer, 0, len);
      }
      bos.close();
      inputStream.close();
      jsonResult = bos.toString();
    } catch (IOException e) {
      e.printStackTrace();
    }

    slotList = new Gson().fromJson(jsonResult, new TypeToken<List<Slot>>(){}.getType());
    if (slotList == null) {
      slotList = new ArrayList<>();
    } else {
      slots = slotList;
      for (Slot slot: slots) {
        int slotType = resolveSlotType(slot);
        slotTypes.put(slot.getCode(), slotType);
      }
    }

    return slots;
  }

  // slot types: 0 none, 1 fb, 2 solo, 3 flagged slot (flag == 1), 4 off, 5 adword
  private int resolveSlotType(Slot slot) {
    int slotType;
    if (slot.getFlag() == 1) {
      slotType = 3;
    } else {
      slotType = pickWeightedType(slot);
      if (slotType == 0 && !isJsonDescription(slot)) {
        if (slot.getDescription().contains("fb")) {
          slotType = 1;
        } else if (slot.getDescription().contains("solo")) {
          slotType = 2;
        } else if (slot.getDescription().contains("adword")) {
          slotType = 5;
        } else if (slot.getDescription().contains("off")) {
          slotType = 4;
        } else {
          slotType = 0;
        }
      }
    }
    return slotType;
  }

  private boolean isJsonDescription(Slot slot) {
    try {
      new JSONObject(slot.getDescription());
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  // picks a type at random, weighted by the "fb", "solo" and "adword" values of the JSON description
  private int pickWeightedType(Slot slot) {
    int slotType = 0;

    try {
      // Non-JSON text throws here and yields 0, which sends resolveSlotType to its keyword search;
      // a missing key weighs 0.
      JSONObject jsonObject = new JSONObject(slot.getDescription());
      int fb = 0;
      int solo = 0;
      int adword = 0;
      if (jsonObject.has("fb")) {
        fb = jsonObject.getInt("fb");
      }

      if (jsonObject.has("solo")) {
        solo = jsonObject.getInt("solo");
      }

      if (jsonObject.has("adword")) {
        adword = jsonObject.getInt("adword");
      }

      Random random = new Random();
      // The extra 1 keeps a share for type 0 and keeps the bound above zero. With fb 2, solo 1 and
      // adword 1, rand is 0..4: 0-1 give 1, 2 gives 2, 3 gives 5 and 4 gives 0.
      int rand = random.nextInt(fb + solo + adword + 1);
      if (rand < fb) {
        slotType = 1;
      } else if (rand >= fb && rand < fb + solo) {
        slotType = 2;
      } else if (rand >= (fb + solo) && rand < (fb + solo) + adword) {
        slotType = 5;
      } else {
        slotType = 0;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return slotType;
  }

  /**
   * The method is synchronized and clears the map afterwards, so each registered callback is
   * answered at most once; a callback whose slot code has no resolved type is dropped without
   * being called.
   */
  private synchronized void notifyPendingCallbacks() {
    for (Map.Entry<Integer, List<SlotTypeCallback>> entry : pendingCallbacks.entrySet()) {
      for (SlotTypeCallback callback : entry.getValue()) {
        if (slotTypes.get(entry.getKey()) !=  null) {
          callback.onSlotTypeReady(slotTypes.get(entry.getKey()));
        }
      }
    }
    pendingCallbacks.clear();
  }

  public interface SlotTypeCallback {
    void onSlotTypeReady(int slotType);
  }

  public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
  }
}
