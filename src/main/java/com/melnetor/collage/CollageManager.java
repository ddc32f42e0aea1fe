/*
 * Keeps one process-wide list of collage templates and hands it to the UI. getTemplates fills the
 * list on first use from a private file of saved template paths. If that gives nothing, it uses
 * the "list" array in the collage folder's config.json. It then inserts one fixed template at
 * position 2 and drops templates whose isMissing returns true. saveTemplateList writes the current
 * order back to the private file, so that order wins on the next launch. refreshTemplates clears
 * share locks on loaded templates and on any parsed later, then notifies the registered listeners.
 */
package com.melnetor.collage;

import android.content.Context;
import android.util.Log;

import com.melnetor.util.AppHelper2;
import com.melnetor.util.FileUtils;
import com.melnetor.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageManager extends StreamTemplate {

	/**
	 * This is the cached list that getTemplates returns itself, not a copy, so a caller that
	 * reorders it changes what saveTemplateList writes.
	 */
	private List<CollageTemplate> templates = null;
	private static CollageManager instance = null;

	/**
	 * Listeners are held weakly, so registering one does not keep it alive; refs whose listener
	 * has been collected stay in the list and are skipped in refreshTemplates.
	 */
	private List<WeakReference<RefreshListener>> refreshListeners = new LinkedList<WeakReference<RefreshListener>>();
	
	/**
	 * The context passed on the first call is the one kept; later calls return the same instance
	 * and ignore their argument.
	 */
	public static CollageManager getInstance(Context context) {
		if (instance == null) {
			instance = new CollageManager(context);
		}
		return instance;
	}

	private CollageManager(Context context) {
		super(context, "collage");
	}

	/**
	 * Rebuilds the list only when it is null or empty, and each string in "list" becomes a
	 * template at path + "/" + entry. If parsing throws partway, the templates added before the
	 * failure are kept.
	 */
	private synchronized void loadConfig() {
		if (templates == null || templates.size() == 0) {
			Logger.begin("loadConfig");
			String text = this.readText("config.json");
			templates = new ArrayList<CollageTemplate>();
			try {
				JSONArray jsonObj = new JSONObject(text).getJSONArray("list");
				int collageCount = jsonObj.length();
				for (int i = 0; i < collageCount; i++) {
					String subPath = jsonObj.getString(i);
					CollageTemplate collage = new CollageTemplate(context, path + "/" + subPath);
					templates.add(collage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.end("loadConfig");
		}
	}

	public List<CollageTemplate> getTemplates() {
		
		// init if no cached
		if (templates == null || templates.size() == 0) {
			templates = readTemplateList(context,"collage_list");
		}
					
		// init if list empty
		if (templates == null || templates.size() < 1) {
			this.loadConfig();
		}
		
		try {
			// The fixed template goes in at index 2 only when the list already has at least three
			// entries, and only if contains finds no equal template in it.
			if (templates != null && templates.size() > 2) {
				CollageTemplate collage = new CollageTemplate(context, "collage/16_9_1_1");
				if (!templates.contains(collage)) {
					templates.add(2, collage);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		// Missing templates are gathered first and removed after the loop, because removing from
		// the list inside the for-each would throw ConcurrentModificationException.
		List<CollageTemplate> missingTemplates = new LinkedList<CollageTemplate>();
		for (CollageTemplate t : templates) {
			if (t.isMissing()) {
				missingTemplates.add(t);
			}
		}
		templates.removeAll(missingTemplates);
		return templates;
	}

	/**
	 * Falls back to 0 when the template is not in the list, so indexOf's -1 becomes the first
	 * template. Expects getTemplates to have run, since templates starts null.
	 */
	public int getTemplateIndex(CollageTemplate template) {
		return Math.max(templates.indexOf(template), 0);
	}
	
	/**
	 * Writes one path per line, and readTemplateList reads these back before config.json is
	 * consulted.
	 */
	public void saveTemplateList() {
		writeTemplateList(context,templates, "collage_list");
	}
	
	public void addRefreshListener(RefreshListener listener) {
		refreshListeners.add(new WeakReference<RefreshListener>(listener));
	}
	
	/**
	 * The static flag is set first so templates whose config is parsed later skip fb_share_lock; a
	 * lock of 1 is then cleared on templates already parsed.
	 */
	public void refreshTemplates() {
		CollageTemplate.disableFbShareLock();
		
		if (templates == null) {
			return;
		}
		
		for (CollageTemplate t : templates) {
			if (t != null && t.shareLock == 1) {
				t.shareLock = 0;
			}
		}
		
		for (WeakReference<RefreshListener> ref : refreshListeners) {
			if (ref != null && ref.get() != null) {
				ref.get().onRefresh();
			}
		}
	}
	
	public interface RefreshListener {
		void onRefresh();
	}
	
	/**
	 * read template list from the app's private file with the given name
	 * @return the templates, or null if reading failed
	 */
	private static List<CollageTemplate> readTemplateList(Context context, String name) {
		List<CollageTemplate> templateList = null;
		
		FileInputStream input = null;
		InputStreamReader reader = null;
		BufferedReader bufReader = null;
		
		try {
			input = context.openFileInput(name);
			reader = new InputStreamReader(input);
			bufReader = new BufferedReader(reader);
			
			templateList = new ArrayList<CollageTemplate>();
			String line;
			// Reading stops at the first empty line. The newline written after the last path
			// yields no extra line, so a complete file loads every entry.
			while ((line = bufReader.readLine()) != null) {
				if (line.isEmpty()) {
					break;
				}
				
				// Each path is rewritten before use: the "/CandySelfie/" segment gains a leading
				// dot, and the external directory prefix from FileUtils becomes the app's internal
				// files directory.
				line = line.replace("/CandySelfie/", "/.CandySelfie/");
				line = line.replace(FileUtils.getExternalDirPath(context), context.getFilesDir().getAbsolutePath());
				
				Log.d("initCollageResourceList", "loadCollagesFromFile" + line);
				CollageTemplate candyCollage = new CollageTemplate(context, line);
				templateList.add(candyCollage);
			}
		} catch (Exception e) {
			templateList = null;
			e.printStackTrace();
		} finally {
			AppHelper2.closeQuietly(bufReader);
			AppHelper2.closeQuietly(reader);
			AppHelper2.closeQuietly(input);
		}
		
		return templateList;
	}
	
	private static void writeTemplateList(Context context,  List<CollageTemplate> templateList, String name) {
		FileOutputStream output = null;
		OutputStreamWriter writer = null;
		
		try {
			// MODE_PRIVATE replaces the previous file. An exception midway is only logged, so the
			// file may hold just the paths written before it.
			output = context.openFileOutput(name, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(output);
			
			for (CollageTemplate template : templateList) {
				writer.write(template.getPath());
				writer.write('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppHelper2.closeQuietly(writer);
			AppHelper2.closeQuietly(output);
		}
		
	}
}
