/*
 * Keeps process-wide lists of type 0 and type 1 events, refreshes them from EventServer when the
 * date changes, and caches them as JSON in a private file. refreshEventConfig either
 * fetches both types on a worker thread and saves the cache, or reloads the cache and splits it by
 * flag; callers then use getCurrentEventList to get the events active now for a country. Event
 * images are read from a private file named by the event's image path and downloaded when absent.
 * The lists and listener map are shared state, written by worker threads and read by callers.
 */
package com.cydelor.activities.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.melnetor.util.ImageDownloader;
import com.melnetor.util.IoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.service.event.Event;
import com.cydelor.service.event.EventConfig;
import com.cydelor.service.event.EventServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * EventManager 统一管理event的缓存、获取动作
 */
public class EventManager {
	public interface EventConfigCallback {
		public void onSuccess(); //该回调会在成功的情况下，在主线程中执行

		public void onFailure(); //该回调会在失败的情况下，在主线程中执行
	}
	
	/**
	 * Eager singleton, so every caller sees the same lists and listener map.
	 */
	private static EventManager instance = new EventManager();
	
	// 存活的分别为类型0和类型1的活动列表
	private List<Event> eventsType1 = new LinkedList<Event>();
	private List<Event> eventsType0 = new LinkedList<Event>();
	
	//缓存event点击的OnClickListener
	private HashMap<Event, View.OnClickListener> clickListeners = new HashMap<Event, View.OnClickListener>();
	
	private EventManager() { }

	/**
	 * 获取EventManager实例
	 */
	public static EventManager getInstance() {
		return instance;
	}
	/**
	 * 刷新event配置
	 * @param handler 当刷新完成以后，该handler会在主线程中回调
	 */
	public void refreshEventConfig(final Context context, final EventConfigCallback callback, final Handler handler) {
		//缓存方案，一定刷新方案
		if (needsRefresh(context)) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					EventServer eventServer = new EventServer(context);
					
					EventConfig eventConfigType1 = eventServer.fetchEventConfig(1);
					EventConfig eventConfigType0 = eventServer.fetchEventConfig(0);
					
					// Both types must succeed with non-null event lists; otherwise the lists keep
					// their previous contents and onFailure is posted to handler.
					if (eventConfigType1.isSuccess() == false || eventConfigType1.getEvents() == null || eventConfigType0.isSuccess() == false || eventConfigType0.getEvents() == null) {
						handler.post(new Runnable() {
							public void run() {
								callback.onFailure();
							}
						});
					} else {
						// Both lists are replaced together and then saved as one cache file.
						synchronized (EventManager.this) {
							eventsType1.clear();
							eventsType0.clear();
							eventsType1.addAll(eventConfigType1.getEvents());
							eventsType0.addAll(eventConfigType0.getEvents());
							
							saveEventCache(context);
						}
						handler.post(new Runnable() {
							public void run() {
								callback.onSuccess();
							}
						});
					}
				}
			});
			thread.setName("getEventConfigThread");
			thread.start();
		} else {
			classifyEvents(readCachedEvents(context));
			
			// On the cache path the callback runs synchronously on the caller's thread, not
			// through handler.
			callback.onSuccess();
		}
	}

	/** 
	 * 获取当前要显示的活动列表
	 */
	public synchronized List<Event> getCurrentEventList(int type, String country) {
		// Stays null for a type other than 0 or 1, and filterActiveEvents also returns null when
		// the chosen list is empty.
		List<Event> retEvents = null;

		switch(type) {
		case 1:
			retEvents = filterActiveEvents(eventsType1, country);
			break;

		case 0:
			retEvents = filterActiveEvents(eventsType0, country);
			break;

		default:
			Log.e("EventManager", "getCurrentEventList unknow type");
		}

		return retEvents;
	}
	
	/**
	 * 过滤时间和国家不符合的活动
	 * @param sourceList
	 * @param countryCode
	 */
	private List<Event> filterActiveEvents(List<Event> sourceList, String countryCode) {
		List<Event> retEvents = null;

		if (sourceList == null || sourceList.size() == 0) {
			Log.e("EventManager", "getCurrentOpenScreen input null or size=0");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			

			String currentDateString = sdf.format(curDate);

			retEvents = new LinkedList<Event>();
			for (Event e : sourceList) {
				// Both bounds are strict: an event is kept only when its start is before now, its
				// end is after now and its country matches.
				if (e.getStartDate().before(curDate) && e.getEndDate().after(curDate) && matchesCountry(e, countryCode)) {//时间条件满足
					retEvents.add(e);
				}
			}
		}

		return retEvents;
	}

	private boolean matchesCountry(Event e, String country) {
		// A null or empty country means every country; otherwise it is a substring test, so a
		// country field of "US,CN" matches "CN".
		return e.getCountry() == null || e.getCountry().equals("") || e.getCountry().contains(country);
	}

	private boolean needsRefresh(Context context) {
		//按天刷新
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date dateNow = new Date(System.currentTimeMillis());
		// The date is compared, e.g. a stored 20180314 and today's 20180315 trigger a refresh.
		int day = Integer.valueOf(sdf.format(dateNow));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = pref.edit();
		// EventConfigData holds the date of the last refresh; the default 0 never equals a real
		// date, so the first run always refreshes.
		int cachedDay = pref.getInt("EventConfigData", 0);

		boolean ret = false;
		if (day != cachedDay || readCachedEvents(context) == null) {
			// The day is stored before the fetch runs, so after a failed fetch this check asks
			// again only when the day changes or the cache file cannot be parsed.
			prefEditor.putInt("EventConfigData", day);
			prefEditor.commit();
			
			ret = true;
		}

		return ret;
	}

	/**
	 * Reads the whole eventConfigList file and parses it as a JSON list of Event; a missing file
	 * leaves data empty, Gson returns null for that, and needsRefresh treats null as a reason to
	 * fetch.
	 */
	private List<Event> readCachedEvents(Context context) {
		String data = "";
		List<Event> cachedEvetns = new ArrayList<Event>();
		try {
			FileInputStream file = context.openFileInput("eventConfigList");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int offset = 0;
			while ( (offset = file.read(buf)) != -1) {
				baos.write(buf, 0, offset);
			}
			baos.close();
			file.close();
			data = baos.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		Type type = new TypeToken<List<Event>>(){}.getType();
		List<Event> ret = gson.fromJson(data, type);
			
		return ret;
	}
	
	/**
	 * Writes both lists as one JSON array, type 0 first; write errors are dropped and the stream
	 * is always closed in finally.
	 */
	private void saveEventCache(Context context) {
		List<Event> eventList = new LinkedList<Event>();
		eventList.addAll(eventsType0);
		eventList.addAll(eventsType1);
		
		FileOutputStream file = null;
		try {
			file = context.openFileOutput("eventConfigList", Context.MODE_PRIVATE);

			Gson gson = new Gson();
			String json = gson.toJson(eventList);

			file.write(json.getBytes());
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (NullPointerException e) {
			return;
		} finally {
			IoUtils.closeQuietly(file);
		}
	}
	
	/**
	 * 	根据event的类型，将活动分别存放到type0和type1活动列表中
	 * @param eventList
	 */
	private synchronized void classifyEvents(List<Event> eventList) {
		// A null list leaves the current lists untouched; otherwise events are split by getFlag,
		// and flags other than 0 or 1 are logged and dropped.
		if (eventList == null) {
			Log.e("EventManager", "sortEventList input null");
			return;
		}
		
		eventsType0.clear();
		eventsType1.clear();

		for (Event e : eventList) {
			if (e.getFlag() == 0) {
				eventsType0.add(e);
			} else if (e.getFlag() == 1) {
				eventsType1.add(e);
			} else {
				Log.e("EventManager", "sortEventList unknow type");
			}
		}
	}
	
	public static interface ImageLoadCallback {
		void onImageLoaded(Bitmap bitmap);
		void onImageUnavailable();
	}

	/**
	 * 	加载活动图片
	 * @param event
	 * @param callback
	 */
	public void loadEventImage(final Context context, final Event event, final ImageLoadCallback callback, final Handler handler) {
		// A cached image is delivered synchronously on the caller's thread; otherwise the download
		// runs on a background thread.
		Bitmap bitmap = loadCachedImage(context, event);

		if (bitmap != null) {
			callback.onImageLoaded(bitmap);
		} else {
			downloadEventImage(context, event, callback, handler);
		}
	}
	
	private Bitmap loadCachedImage(Context context, Event event) {
		Bitmap bitmap = null;
		
		if(event != null){			
			try {
				 // Decodes the private file named by getImagePath; a missing file leaves bitmap
				 // null, which sends loadEventImage to the download.
				 FileInputStream in = context.openFileInput(event.getImagePath());
				 bitmap = BitmapFactory.decodeStream(in);
				 IoUtils.closeQuietly(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}			
			
		}

		return bitmap;
	}
	
	private void downloadEventImage(final Context context, final Event event, final ImageLoadCallback callback, final Handler handler) {
		if (event == null) {
			callback.onImageUnavailable();
			return;
		}
		
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				if (event.getImgurl() != null) {
					// On success the bitmap is written to the cache file, so a later loadEventImage
					// reads it from the file, and is posted to callback through handler.
					final Bitmap bitmap = ImageDownloader.downloadBitmap(event.getImgurl());
					if (bitmap != null) {
						saveImageToFile(context, bitmap, event);
						if (handler != null && callback != null) {
							handler.post(new Runnable() {
								
								public void run() {
									callback.onImageLoaded(bitmap);
								}
							});
						}
						return;
					}
				}
				
				if (handler != null && callback != null) {
					handler.post(new Runnable() {
						
						public void run() {
							callback.onImageUnavailable();
						}
					});
				}
			}
		});
		thread.setName("getEventImageFromNetThread");
		thread.start();
	}
	
	private void saveImageToFile(Context context, Bitmap bitmap, Event event) {
		FileOutputStream out;
		try {
			out = context.openFileOutput(event.getImagePath(), Context.MODE_PRIVATE);
			// Saved as JPEG at quality 80 under the same name loadCachedImage reads.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setClickListener(Event event, View.OnClickListener listener) {
		// Listeners are keyed by Event, so lookups depend on Event's equals and hashCode.
		clickListeners.put(event, listener);
	}
	
	public View.OnClickListener getClickListener(Event event) {
		return clickListeners.get(event);
	}
}
