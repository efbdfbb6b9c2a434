/*
 * Keeps the queue of waiting film rolls and the album list, and develops queued rolls on a
 * background thread. onCreate loads both lists; each activity resume calls encodingRoll, which
 * starts a worker unless isEncoding is set. The worker takes the first standby entry when
 * checkStandby accepts it, assigns film and leak types to its frames once, filters and date-stamps
 * each undeveloped frame into a JPEG, builds a contact-sheet thumbnail and copies the results to
 * the pictures directory. It then adds an album and removes the entry. encodingCount holds back
 * saveData until it reaches zero, and listeners receive progress from the worker.
 */
package com.lorsavia.gudakcamera.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.multidex.MultiDex;

import cn.gavinliu.android.lib.scale.config.ScaleConfig;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorsavia.gudakcamera.AlbumListActivity;
import com.lorsavia.gudakcamera.MainActivity;
import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.filters.BWFilterSet;
import com.lorsavia.gudakcamera.filters.FilterSet;
import com.lorsavia.gudakcamera.filters.FilterType;
import com.lorsavia.gudakcamera.filters.GudakFilter;
import com.lorsavia.gudakcamera.filters.SphereFilter;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.FacebookHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.manager.FireBaseManager;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.AlbumList;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.models.Standby;
import com.lorsavia.gudakcamera.models.StandbyRoll;
import com.lorsavia.gudakcamera.utils.CommonUtils;
import com.lorsavia.gudakcamera.utils.FontCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Registers itself for activity lifecycle callbacks in onCreate, so the onActivity* methods below
 * run for every activity in the process; the memory callbacks only log.
 */
public class GudakApplication extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2
{
	private static final String TAG = "GudakApplication";
	
	/**
	 * Loaded in onCreate; changed by addStandby and removeStandby and read by the encoding thread,
	 * which only looks at its first entry.
	 */
	private StandbyRoll standbyRoll;
	/**
	 * Newest album first, because addAlbum inserts at index 0; written to storage only through
	 * saveData.
	 */
	private AlbumList albumList;

	/**
	 * Guard for encodingRoll: set on the calling thread before the worker starts and cleared by
	 * the worker after threadEncoding returns, so a resume during a run starts nothing new.
	 */
	public AtomicBoolean isEncoding = new AtomicBoolean(false);
	/**
	 * Frames of the current roll not yet handled; counted down once per frame, whether skipped or
	 * developed, and zero when no roll is in progress.
	 */
	public AtomicInteger encodingCount = new AtomicInteger(0);
	
	/**
	 * Both listeners are called from threadEncoding, which runs on the worker thread started by
	 * encodingRoll, so handlers that update views need to switch to the main thread.
	 */
	private ProcessListener processListener;
	private ProcessThumbnailListener processThumbnailListener;
	
	/**
	 * Most recently started worker; interrupted whenever any activity is destroyed.
	 */
	private Thread threadEncoding;
	
	public GudakApplication()
	{
		LogHelper.writeLogInfo(TAG, "GudakApplication");
	}
	
	/**
	 * MultiDex.install runs here, before onCreate, so classes from secondary dex files can load
	 * when onCreate and the SDK initialisers use them.
	 */
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
	    // Configures the layout scaling library with a 720x1280 reference size before any activity
	    // is created.
	    ScaleConfig.create(this, 720, 1280, 2.0f, 2.0f, 0);
	    
	    registerActivityLifecycleCallbacks(this);
	    
	    LogHelper.writeLogInfo(TAG, "onCreate");
	    
	    // The Facebook SDK is initialised before activateApp logs the app activation event.
	    FacebookSdk.sdkInitialize(getApplicationContext());
	    AppEventsLogger.activateApp(this);
	    FireBaseManager.getInstance().initFireBaseAnalytics(this);
	    
	    // Both lists are loaded before the first activity callback, since encodingRoll reads
	    // standbyRoll as soon as an activity resumes.
	    standbyRoll = ConfigHelper.getStandbyRolls(getApplicationContext());
	    albumList = ConfigHelper.getAlbumList(getApplicationContext());
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		LogHelper.writeLogInfo(TAG, "onTerminate");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		LogHelper.writeLogInfo(TAG, "onActivityCreated "+activity.getLocalClassName());
		
	}
	@Override
	public void onActivityStarted(Activity activity)
	{
		LogHelper.writeLogInfo(TAG, "onActivityStarted "+activity.getLocalClassName());
		
	}
	@Override
	public void onActivityResumed(Activity activity)
	{
		// Each resume is a chance to develop a pending roll; if a worker is still running,
		// encodingRoll returns at once.
		LogHelper.writeLogInfo(TAG, "onActivityResumed "+activity.getLocalClassName());

		encodingRoll();
	}
	@Override
	public void onActivityPaused(Activity activity)
	{
		LogHelper.writeLogInfo(TAG, "onActivityPaused "+activity.getLocalClassName());
	}
	@Override
	public void onActivityStopped(Activity activity)
	{
		// getLocalClassName is the class name relative to the app package, so the match with
		// getSimpleName holds for activities declared directly in that package, e.g.
		// "MainActivity". Leaving MainActivity or AlbumListActivity persists the album list.
		LogHelper.writeLogInfo(TAG, "onActivityStopped "+activity.getLocalClassName());
		if(activity.getLocalClassName().equals(MainActivity.class.getSimpleName()) ||
				activity.getLocalClassName().equals(AlbumListActivity.class.getSimpleName()))
		{
			saveData();
		}
	}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		LogHelper.writeLogInfo(TAG, "onActivitySaveInstanceState "+activity.getLocalClassName());
	}
	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Besides logging, the destruction of any activity, not just the last one, interrupts the
		// current encoding thread.
		LogHelper.writeLogInfo(TAG, "onActivityDestroyed "+activity.getLocalClassName());
		
		// 인코딩 쓰레드 해제
		if(threadEncoding != null) threadEncoding.interrupt();
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		LogHelper.writeLogWarn(TAG, "onLowMemory");
	}
	@Override
    public void onTrimMemory(int level)
    {
    	super.onTrimMemory(level);
    	LogHelper.writeLogWarn(TAG, "onTrimMemory "+level);
    }
	
	
	public void saveData()
	{
		// Persists only albumList; standby entries are written at once by addStandby and
		// removeStandby.
		LogHelper.writeLogWarn(TAG, "saveData");
		// While encoding is in progress the album list is not written; the thread saves it once
		// the roll is developed.
		if(encodingCount.get() == 0) ConfigHelper.setAlbumList(getApplicationContext(), albumList);
	}
	
	/**
	 * Returns the field itself, so callers see and make changes shared with the encoding thread.
	 */
	public StandbyRoll getStandbyRoll()
	{
		return standbyRoll;
	}
	
	/**
	 * Memory and storage are updated together so the queue seen by the next launch matches the
	 * current one.
	 */
	public void addStandby(Standby standby)
	{
		standbyRoll.standbyList.add(standby);
		ConfigHelper.addStandby(getApplicationContext(), standby);
	}
	public void removeStandby(Standby standby)
	{
		standbyRoll.standbyList.remove(standby);
		ConfigHelper.deleteStandby(getApplicationContext(), standby);
	}
	
	public AlbumList getAlbumList()
	{
		return albumList;
	}
	/**
	 * Insert at 0 keeps newest first; nothing is persisted until saveData runs.
	 */
	public void addAlbum(Album album)
	{	
		albumList.list.add(0, album);
	}
	public void removeAlbum(Album album)
	{	
		albumList.list.remove(album);
	}
	/**
	 * With an int argument Java picks List.remove(int), so this removes by index and throws
	 * IndexOutOfBoundsException for a position outside the list, while removeAlbum(Album) removes
	 * by equals.
	 */
	public void removeAlbum(int position)
	{	
		albumList.list.remove(position);
	}
	
	/**
	 * Starts one background worker per call unless isEncoding is already set; the flag is set on
	 * the caller's thread before start, so a second call from the same thread returns early.
	 */
	public void encodingRoll()
	{
		if(isEncoding.get()) return;
		
		LogHelper.writeLogWarn(TAG, "encodingRoll");
		isEncoding.set(true);
		
		threadEncoding = new Thread(new Runnable()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void run()
			{
				// Background priority lets the UI thread win CPU time during the long GPU and file
				// work.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
				threadEncoding();
				
				isEncoding.set(false);
			}
		});
		threadEncoding.start();
	}
	
	/**
	 * Develops at most one roll per call: the first standby entry, and only if checkStandby
	 * accepts its date; later entries wait for later resumes. Steps run in a fixed order: assign
	 * filter types, develop each frame, build the thumbnail, copy files to the pictures directory,
	 * add the album, drop the standby entry. The roll's data file is saved after each stage and
	 * after each frame, so a run cut short resumes from the frames still marked undeveloped.
	 */
	@SuppressLint("DefaultLocale")
	public void threadEncoding()
	{
		// Entries to delete are collected here and removed at the end, after the roll's files and
		// album are written.
		StandbyRoll removeRoll = new StandbyRoll();
		// 한 번에 첫 번째 대기 필름만 처리한다.
		Iterator<Standby> iterator = standbyRoll.standbyList.iterator();
		if(iterator.hasNext())
		{
			Standby standby = iterator.next();
			// An entry that checkStandby rejects stays queued untouched, and nothing is reported
			// to the listener.
			if(standbyRoll.checkStandby(standby.standbyDate))
			{
				// A null result means the roll's data could not be loaded; the else branch then
				// drops the entry without developing anything.
				AlbumRoll albumRoll = DirectoryHelper.loadDataFile(standby.dataPath);
				if(albumRoll != null)
				{
					// From here until the per-frame countdown reaches zero, saveData leaves the
					// stored album list unchanged. A 24-frame roll sets 24.
					encodingCount.set(albumRoll.imageRolls.size());
					
					// These stay null for colour rolls; the frame loop then hands each frame empty
					// lists, so no black-and-white or texture pass changes it.
					ArrayList<ArrayList<BWFilterSet>> ListFilter = null;
					ArrayList<ArrayList<String>> ListOverlay = null;
					
					// Filter assignment runs once per roll. isFilter is saved with the data file,
					// so an interrupted run that resumes keeps the same random choices. The
					// black-and-white plans are not saved, so a resumed run builds them again.
					if(albumRoll.isFilter == false || albumRoll.blackNWhiteFilter)
					{
						List<FilterType> listFilterType = new ArrayList<FilterType>();
						// Seeded from System.nanoTime, so each run draws a different shuffle and
						// different leak names.
						Random rand = new Random(System.nanoTime());
						
						if(albumRoll.blackNWhiteFilter) // 흑백 필터
						{
							LogHelper.writeLogInfo(TAG, "albumRoll.blackNWhiteFilter == true");
							
							ListFilter = new ArrayList<ArrayList<BWFilterSet>>();
							ListOverlay = new ArrayList<ArrayList<String>>();
							
							// Black-and-white plans in fixed frame order, not shuffled: 5+2+5+3
							// single sets and 2+3+2+2 pairs make 24, and frame 0 always gets the
							// single BW1 set. The development loop looks them up by frame position
							// 0 to 23.
							for(int i = 0; i < 24; i++)
							{
								ArrayList<BWFilterSet> arrayBWFilterSet = new ArrayList<BWFilterSet>();
								if(i == 0 || i == 1 || i == 2 || i == 3 || i == 4) // normal
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW1));
								}
								else if(i == 5 || i == 6) // high contrast
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW2));
								}
								else if(i == 7 || i == 8 || i == 9 || i == 10 || i == 11) // blue
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW3));
								}
								else if(i == 12 || i == 13 || i == 14) // red
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW4));
								}
								else if(i == 15 || i == 16) // high contrast & red
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW2));
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW4));
								}
								else if(i == 17 || i == 18 || i == 19) // blue & red
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW3));
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW4));
								}
								else if(i == 20 || i == 21) // normal & blue
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW1));
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW3));
								}
								else if(i == 22 || i == 23) // normal & red
								{
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW1));
									arrayBWFilterSet.add(BWFilterSet.getFilter(FilterType.BW4));
								}
								
								ListFilter.add(arrayBWFilterSet);
							}
							// Texture plans in the same fixed order: 5 dust, 3 marker, 6 stain, 5
							// dust+marker and 5 dust+stain, 24 in total; dust comes first in every
							// pair, which matters because processBW2Filter widens its random range
							// after a marker or stain.
							for(int i = 0; i < 24; i++)
							{
								ArrayList<String> arrayStringOverlay = new ArrayList<String>();
								if(i == 0 || i == 1 || i == 2 || i == 3 || i == 4 ) // dust
								{
									arrayStringOverlay.add("dust");
								}
								else if(i == 5 || i == 6 || i == 7) // marker
								{
									arrayStringOverlay.add("marker");
								}
								else if(i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13) // stain
								{
									arrayStringOverlay.add("stain");
								}
								else if(i == 14 || i == 15 || i == 16 || i == 17 || i == 18) // dust & marker
								{
									arrayStringOverlay.add("dust");
									arrayStringOverlay.add("marker");
								}
								else if(i == 19 || i == 20 || i == 21 || i == 22 || i == 23) // dust & stain
								{
									arrayStringOverlay.add("dust");
									arrayStringOverlay.add("stain");
								}
								
								ListOverlay.add(arrayStringOverlay);
							}
						}
						
						// Each type gets the floor of its share and DNF1 takes the remainder, so
						// the counts add up to the frame count. For 24 frames: floor(2.16)=2 each
						// for DF1, DF2 and DNF6, floor(5.04)=5 for DNF4, and DNF1 gets 24-11=13.
						// For 10 frames the three 9% shares are 0, DNF4 gets 2 and DNF1 gets 8.
						listFilterType.addAll(albumRoll.getFilterTypes(FilterType.DF1, (int)Math.floor(encodingCount.get()*0.09f)));
						listFilterType.addAll(albumRoll.getFilterTypes(FilterType.DF2, (int)Math.floor(encodingCount.get()*0.09f)));
						listFilterType.addAll(albumRoll.getFilterTypes(FilterType.DNF6, (int)Math.floor(encodingCount.get()*0.09f)));
						listFilterType.addAll(albumRoll.getFilterTypes(FilterType.DNF4, (int)Math.floor(encodingCount.get()*0.21f)));
						listFilterType.addAll(albumRoll.getFilterTypes(FilterType.DNF1, encodingCount.get()-listFilterType.size()));
						
						// Shuffling spreads the types over frame positions; unshuffled, the first
						// frames would all be DF1.
						Collections.shuffle(listFilterType, rand);
						// listFilterType.get(i) assumes getFilterTypes returned exactly the requested
						// counts. Otherwise the list is shorter than the roll and this loop
						// throws.
						for(int i = 0 ; albumRoll.isFilter == false && i < encodingCount.get() ; i++)
						{
							// The isFilter test in the loop condition makes the loop do nothing
							// when a black-and-white roll re-enters this block after its types
							// were assigned.
							LogHelper.writeLogInfo(TAG, "index "+i+", "+listFilterType.get(i));
							
							albumRoll.imageRolls.get(i).filterType = listFilterType.get(i);
							// Only DF1 and DF2 frames get a leak overlay name; other types keep
							// the leakingType they were loaded with.
							switch(albumRoll.imageRolls.get(i).filterType)
							{
								case DF1:
								case DF2:
									// Leak overlays are named leaking_001 to leaking_058. The name
									// is redrawn while usesLeakingType reports it, and the loop
									// only ends when it returns false for a draw.
									String leakingName = DirectoryHelper.ITEM_PREFIX_LEAKING + String.format(Locale.US, "%03d", rand.nextInt(DirectoryHelper.ITEM_LEAKING_COUNT) + 1);
									while(albumRoll.usesLeakingType(leakingName))
									{
										leakingName = DirectoryHelper.ITEM_PREFIX_LEAKING + String.format(Locale.US, "%03d", rand.nextInt(DirectoryHelper.ITEM_LEAKING_COUNT) + 1);
									}
									albumRoll.imageRolls.get(i).leakingType = leakingName;
								break;
							}
						}
						
						// Marked and saved before any frame is developed, so a run stopped
						// mid-roll keeps the same types and leaks when it resumes.
						albumRoll.isFilter = true;
						
						DirectoryHelper.saveDataFile(albumRoll, standby.dataPath);
					}
					
					// totalCount is the frame's position and also advances for skipped frames, so
					// black-and-white plan N always goes to frame N.
					int totalCount = 0;
					for(ImageRoll imageRoll : albumRoll.imageRolls)
					{
						// A frame's isFilter is set only after encodingImage2 returned without
						// throwing; a frame developed in an earlier run is skipped but still
						// counted down, so encodingCount reaches 0 after the last frame.
						if(imageRoll.isFilter)
						{
							// Encoding이 되었다면 그냥 스킵
							LogHelper.writeLogWarn(TAG, "Developing a film["+encodingCount.get()+"] Skip");
							
							encodingCount.set(encodingCount.get()-1);
						}
						else
						{
							LogHelper.writeLogInfo(TAG, "Developing a film["+encodingCount.get()+"] Start");
							// Reports the frames left including this one: with 24 undeveloped
							// frames the first reports 24 and the last reports 1.
							if(processListener != null) processListener.encoding(encodingCount.get());
							
							try
							{
								// Keeps the original file name: an orgPath ending in
								// "/IMG_0001.jpg" gives "IMG_0001.jpg" in the encoding directory.
								// With no '/' lastIndexOf returns -1 and the whole path is used.
								String filename = imageRoll.orgPath.substring(imageRoll.orgPath.lastIndexOf("/") + 1);
								imageRoll.filterPath = DirectoryHelper.createDataDir(getApplicationContext(), DirectoryHelper.ENCODING_DIR) + filename;
							
								// A zero dateStamp tells encodingImage2 to draw no date, so frames
								// with isDateStamp off get none.
								long dateStamp = 0l;
								if(imageRoll.isDateStamp) dateStamp = imageRoll.dateStamp;
								
								ArrayList<BWFilterSet> listBWFilterSet = null;
								ArrayList<String> strListOverlay = null;
								if(ListFilter == null)
								{
									listBWFilterSet = new ArrayList<BWFilterSet>();
									strListOverlay = new ArrayList<String>();
								}
								else
								{
									listBWFilterSet = ListFilter.get(totalCount);
									strListOverlay = ListOverlay.get(totalCount);
								}
								
								// FilterSet.getFilter supplies the colour balance and exposure for
								// the frame's assigned type.
								encodingImage2(imageRoll.orgPath, imageRoll.filterPath, FilterSet.getFilter(imageRoll.filterType), imageRoll.leakingType, dateStamp, listBWFilterSet, strListOverlay);
								imageRoll.isFilter = true;
							}
							catch (Exception e)
							{
								// A failed frame keeps isFilter false; it is still counted down,
								// the next frame is processed, and the gallery step later keeps
								// its original file.
								Crashlytics.logException(e);
								e.printStackTrace();
							}
							LogHelper.writeLogInfo(TAG, "Developing a film["+encodingCount.get()+"] End");
							
							encodingCount.set(encodingCount.get()-1);
							
							// Saving after each frame records which frames are done, so a restart
							// redoes only the unfinished ones.
							DirectoryHelper.saveDataFile(albumRoll, standby.dataPath);
						}
						totalCount++;
					}
					
					// 썸네일 만들기
					if(processThumbnailListener != null) processThumbnailListener.thumbnailEncoding();
					
					// Thumbnails are read from every frame's developed file, including frames
					// skipped in this run.
					int nImageRollSize = albumRoll.imageRolls.size();
					Bitmap[] mappingBitmap = new Bitmap[nImageRollSize];
					for(int j = 0 ; j < nImageRollSize ; j++)
					{
						try
						{
							mappingBitmap[j] = BitmapFactory.decodeFile(albumRoll.imageRolls.get(j).filterPath);
							// Scales each side by 0.166, so 4032x3024 becomes 669x501 after
							// truncation. If decodeFile returned null, getWidth throws, the catch
							// logs it and the slot stays null.
							mappingBitmap[j] = Bitmap.createScaledBitmap(mappingBitmap[j], (int)(mappingBitmap[j].getWidth()*0.166f), (int)(mappingBitmap[j].getHeight()*0.166f), true);
							LogHelper.writeLogInfo(TAG, "thumbnail["+j+"] create");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							String strCustomMessage = "thumbnail["+j+"] error, BW Mode:"+albumRoll.blackNWhiteFilter;
							Crashlytics.logException(new Exception(strCustomMessage, e));
						}
					}
					long createDate = System.currentTimeMillis();
					// The same millisecond time names the file and becomes the thumbnail's
					// dateStamp.
					String strThumbNailPath = DirectoryHelper.createPICDir() + "thumbnail_" + createDate + ".jpg";
					ImageRoll thumbnailRoll = null;
					try
					{
						// thumbnailImage recycles every scaled frame bitmap it receives, so
						// mappingBitmap is not used after this call.
						Bitmap thumbnailBitmap = thumbnailImage(mappingBitmap);
						
						thumbnailRoll = new ImageRoll();
						thumbnailRoll.dateStamp = createDate;
						thumbnailRoll.path = strThumbNailPath;
						thumbnailRoll.filterType = FilterType.THUMBNAIL;
						saveBitmapToJpeg(thumbnailBitmap, strThumbNailPath);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Crashlytics.logException(new Exception("thumbnail create error", e));
					}

					// 다 끝나면 갤러리에 추가
					for(ImageRoll imageRoll : albumRoll.imageRolls)
					{
						// The gallery copy keeps the developed file's name: a filterPath ending in
						// "/IMG_0001.jpg" gives the pictures directory plus "IMG_0001.jpg".
						String filename = imageRoll.filterPath.substring(imageRoll.filterPath.lastIndexOf("/") + 1);
						imageRoll.path = DirectoryHelper.createPICDir() + filename;
						
						LogHelper.writeLogInfo(TAG, "add album "+imageRoll.path);
						
						try
						{
							DirectoryHelper.copyDirectory(new File(imageRoll.filterPath), new File(imageRoll.path));
							// refreshGallery is called on the copied file so it appears in the
							// gallery.
							DirectoryHelper.refreshGallery(getApplicationContext(), new File(imageRoll.path));
							// 원본, 대기파일 제거: only for a developed frame that reached the gallery.
							if(imageRoll.isFilter)
							{
								DirectoryHelper.deleteDirectory(new File(imageRoll.orgPath));
								DirectoryHelper.deleteDirectory(new File(imageRoll.filterPath));
							}
						}
						catch (IOException e)
						{
							Crashlytics.logException(e);
							e.printStackTrace();
						}
					}
					
					// Records the new gallery paths before the thumbnail entry is added.
					DirectoryHelper.saveDataFile(albumRoll, standby.dataPath);
					
					if(thumbnailRoll != null)
					{
						DirectoryHelper.refreshGallery(getApplicationContext(), new File(strThumbNailPath));
						// Inserted at index 0, so the roll lists the thumbnail ahead of its frames
						// and imageRolls now has one more entry than there are frames.
						albumRoll.insertImageRoll(0, thumbnailRoll);
					}

					DirectoryHelper.saveDataFile(albumRoll, standby.dataPath);
					
					// 앨범 추가를 해준다.
					Album album = new Album();
					// The album records only the roll's data file path. encodingCount is 0 by now,
					// so the saveData call below writes the list with the new album at the top.
					album.dataPath = standby.dataPath;
					
					addAlbum(album);
					saveData();
					removeRoll.standbyList.add(standby);
					
					// Reports the developed roll through FacebookHelper.
					FacebookHelper.getInstance(getApplicationContext()).legacyFilmPrint();
					
				}
				else
				{
					// When the roll data cannot be loaded, the entry is dropped so it no longer
					// sits at the head of the queue.
					removeRoll.standbyList.add(standby);
				}
			}
		}
		
		// 필름 리스트를 비워준다.
		for(Standby standby : removeRoll.standbyList)
		{
			// removeRoll holds at most one entry, since only the first standby is examined per
			// run.
			removeStandby(standby);
		}
		LogHelper.writeLogWarn(TAG, "removeRoll "+removeRoll.standbyList.size());
		// encodingFinish fires only when an entry was removed, developed or dropped; a run that
		// found nothing ready stays silent.
		LogHelper.writeLogWarn(TAG, "standbyRoll "+standbyRoll.standbyList.size());

		// 인코딩이 모두 끝났다는 것을 리스너로 알려준다.
		if(!removeRoll.standbyList.isEmpty() && processListener != null) processListener.encodingFinish();
	}
	
	// 이미지 필터링 작업
	public void encodingImage(String source, String dest, FilterSet filterSet, String leackingName, long dateStamp, ArrayList<BWFilterSet> listBWFilterSet, ArrayList<String> listBWFilter) throws Exception
	{
		// Multi-pass pipeline in which each step is a separate GPUImage pass and the previous
		// bitmap is recycled. The source is drawn at half size into the centre of a full-size
		// canvas so the sphere passes have margins; processSphere crops that centre back out, the
		// colour steps run on the half-size frame, and the result is scaled 2x before the date
		// stamp. At 4096x2304 the frame is drawn over x 1024-3072, y 576-1728.
		LogHelper.writeLogWarn(TAG, "encodingImage.source -> "+source+" width ");
		
		Bitmap scrBitmap = BitmapFactory.decodeFile(source);
		
		int scrWidth = scrBitmap.getWidth();
		int scrHeight = scrBitmap.getHeight();

		// Only the canvas shrinks; a 4128x2322 source drawn at half scale from (1024, 576) reaches
		// (3088, 1737), so the later 2048x1152 crop trims 16 px on the right and 9 px at the
		// bottom of the half-size frame.
		if(scrWidth == 4128 && scrHeight == 2322)
		{
			// 4128x2322 크기는 4096x2304로 맞춘다.
			scrWidth = 4096;
			scrHeight = 2304;
		}
		
		LogHelper.writeLogWarn(TAG, "encodingImage.size -> width "+scrWidth+" height "+scrHeight);
		
		Bitmap work = Bitmap.createBitmap(scrWidth, scrHeight, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		m.postTranslate(scrWidth/2, scrHeight/2); // Frameing 해준다.
		// postTranslate then postScale halves both the image and the offset: a point (x, y) lands
		// at (x/2 + w/4, y/2 + h/4).
		m.postScale(0.5f, 0.5f);
		Canvas canvas = new Canvas(work);
		canvas.drawBitmap(scrBitmap, m, null);
		
		scrBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processResize");
		
		Bitmap sphereBitmap = processSphere(work, scrWidth, scrHeight);
		
		LogHelper.writeLogInfo(TAG, "encodingImage processSphere");
		
		Bitmap noiseBitmap = processNoise(sphereBitmap);
		sphereBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processNoise");
		
		Bitmap balanceBitmap = processColorBalance(noiseBitmap, filterSet.colorBalanceR, filterSet.colorBalanceG, filterSet.colorBalanceB);
		noiseBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processColorBalance");
		
		Bitmap exposureBitmap = processExposure(balanceBitmap, filterSet.exposure);
		balanceBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processExposure");
		
		Bitmap curveBitmap = processCurve(exposureBitmap);
		exposureBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processCurve");
		
		Bitmap vignetteBitmap = processVignette(curveBitmap);
		curveBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processVignette");
		
		Bitmap leakingBitmap = vignetteBitmap;
		if(leackingName != null && leackingName.equals("") == false)
		{
			leakingBitmap = processLeaking(vignetteBitmap, leackingName);
			vignetteBitmap.recycle();
			
			LogHelper.writeLogInfo(TAG, "encodingImage processLeaking "+leackingName);
		}
		
		Bitmap monochromatticBitmap = processBW1Filter(leakingBitmap, listBWFilterSet);
		leakingBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processMonochrome");
		
		Bitmap bwFilterBitmap = processBW2Filter(monochromatticBitmap, listBWFilter);
		monochromatticBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processBWFilter");
		
		// bwFilterBitmap is w/2 x h/2 here, and the 2x scale from the origin fills the full-size
		// canvas.
		Bitmap finalResize = Bitmap.createBitmap(scrWidth, scrHeight, Bitmap.Config.ARGB_8888);
		m.reset();
		m.postTranslate(0, 0);
		m.postScale(2f, 2f);
		Canvas canvasResize = new Canvas(finalResize);
		canvasResize.drawBitmap(bwFilterBitmap, m, null);
		
		Bitmap timeStampBitmap = bwFilterBitmap;
		if(dateStamp > 0)
		{
			// The stamp goes on the full-size frame; a non-empty black-and-white plan selects the
			// grey digit images.
			timeStampBitmap = processTimeStamp(finalResize, scrWidth, scrHeight, dateStamp, listBWFilterSet.size() != 0);
			saveBitmapToJpeg(timeStampBitmap, dest);
		}
		else
		{
			saveBitmapToJpeg(finalResize, dest);
		}
		
		timeStampBitmap.recycle();
		finalResize.recycle();
		
		// Copies EXIF metadata from the camera file to the developed JPEG.
		CommonUtils.copyExif(source, dest);
		
		LogHelper.writeLogWarn(TAG, "encodingImage.dest -> "+dest);
	}

	// 사물함 렌즈 효과
	private Bitmap processSphere(Bitmap editBitmap, int width, int height)
	{
		// Two sphere distortions with slightly different parameters run on the same padded input;
		// the centre of each is cropped, the second is faded to half opacity and alpha-blended
		// over the first. The result is width/2 x height/2, and editBitmap is recycled inside this
		// method.
		GPUImage mGPUImage1 = new GPUImage(getApplicationContext());
		GPUImageFilter filter1 = new SphereFilter(0.55f, 0.52f, 0.50f);
		mGPUImage1.setFilter(filter1);
		mGPUImage1.setImage(editBitmap);
		Bitmap sphereBitmap1 = mGPUImage1.getBitmapWithFilterApplied();
		mGPUImage1.deleteImage();
		
		// Crops the centre quarter where encodingImage drew the frame: for 4096x2304 that is
		// 2048x1152 from (1024, 576).
		Bitmap cropSphereBitmap1 = Bitmap.createBitmap(sphereBitmap1, width/4, height/4, width/2, height/2);
		sphereBitmap1.recycle();
		LogHelper.writeLogDebug(TAG, "processSphere Level 1");
		
		GPUImage mGPUImage2 = new GPUImage(getApplicationContext());
		GPUImageFilter filter2 = new SphereFilter(0.54f, 0.53f, 0.51f);
		mGPUImage2.setFilter(filter2);
		mGPUImage2.setImage(editBitmap);
		Bitmap sphereBitmap2 = mGPUImage2.getBitmapWithFilterApplied();
		mGPUImage2.deleteImage();

		Bitmap cropSphereBitmap2 = Bitmap.createBitmap(sphereBitmap2, width/4, height/4, width/2, height/2);
		sphereBitmap2.recycle();
		LogHelper.writeLogDebug(TAG, "processSphere Level 2");
		
		editBitmap.recycle();
		
		GPUImageOpacityFilter filter3 = new GPUImageOpacityFilter(1.0f/2.0f);
		GPUImage mGPUImage3 = new GPUImage(getApplicationContext());
		mGPUImage3.setFilter(filter3);
		mGPUImage3.setImage(cropSphereBitmap2);
		Bitmap recropSphereBitmap2 = mGPUImage3.getBitmapWithFilterApplied();
		mGPUImage3.deleteImage();
		
		cropSphereBitmap2.recycle();
		LogHelper.writeLogDebug(TAG, "processSphere Level 3");
		
		GPUImageAlphaBlendFilter filter4 = new GPUImageAlphaBlendFilter();
		filter4.setBitmap(recropSphereBitmap2);
		GPUImage mGPUImage4 = new GPUImage(getApplicationContext());
		mGPUImage4.setFilter(filter4);
		mGPUImage4.setImage(cropSphereBitmap1);
		Bitmap recropSphereBitmap1 = mGPUImage4.getBitmapWithFilterApplied();
		mGPUImage4.deleteImage();

		LogHelper.writeLogDebug(TAG, "processSphere Level 4");
		
		cropSphereBitmap1.recycle();
		cropSphereBitmap2.recycle();
		
		return recropSphereBitmap1;
	}

	// 노이즈 만들기
	private Bitmap processNoise(Bitmap editBitmap)
	{
		// Overlay-blends the bundled noise texture onto the frame; the texture is decoded on every
		// call and recycled after the pass.
		Bitmap noiseBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.noise);
		GPUImageOverlayBlendFilter filter = new GPUImageOverlayBlendFilter();
		filter.setBitmap(noiseBitmap);
		
		GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(filter);
		mGPUImage.setImage(editBitmap);
		Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();

		noiseBitmap.recycle();
		
		return resultBitmap;
	}

	/**
	 * Shifts the midtones by the per-channel amounts from the frame's FilterSet.
	 */
	private Bitmap processColorBalance(Bitmap editBitmap, float red, float green, float blue)
	{
		GPUImageColorBalanceFilter filter = new GPUImageColorBalanceFilter();
		filter.setMidtones(new float[]{ red, green, blue });
				
		GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(filter);
		mGPUImage.setImage(editBitmap);
		Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();
		
		return resultBitmap;
	}

	/**
	 * Applies the FilterSet's exposure value in one GPU pass.
	 */
	private Bitmap processExposure(Bitmap editBitmap, float exposureValue)
	{
		GPUImageExposureFilter filter = new GPUImageExposureFilter();
		filter.setExposure(exposureValue);
		
		GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(filter);
		mGPUImage.setImage(editBitmap);
		Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();
		
		return resultBitmap;
	}

	private Bitmap processCurve(Bitmap editBitmap)
	{
		// The composite and blue curves are the straight line from (0,0) to (1,1), so only the red
		// and green curves change the image.
		GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
		filter.setRgbCompositeControlPoints(new PointF[] { new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f) });
		filter.setRedControlPoints(new PointF[] { new PointF(0.0f, 0.0f), new PointF(0.30980393f, 0.36862746f), new PointF(1.0f, 0.86666673f) });
        filter.setGreenControlPoints(new PointF[] { new PointF(0.0f, 0.0f), new PointF(0.30588236f, 0.2980392f), new PointF(0.75686276f, 0.8039216f), new PointF(1.0f, 1.0f) });
        filter.setBlueControlPoints(new PointF[] { new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f) });
        
        GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(filter);
		mGPUImage.setImage(editBitmap);
		Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();
		
		return resultBitmap;
	}

	private Bitmap processVignette(Bitmap editBitmap)
	{
		// Centres the vignette in the middle of the frame; the colour passed is black.
		PointF vignetteCenter = new PointF();
		vignetteCenter.x = 0.5f;
		vignetteCenter.y = 0.5f;
		GPUImageVignetteFilter filter = new GPUImageVignetteFilter(vignetteCenter,
				new float[] { 0.0f, 0.0f, 0.0f }, 0.0f, 5.0f);
		
        GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(filter);
		mGPUImage.setImage(editBitmap);
		Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();
		
		return resultBitmap;
	}
	
	// GudakFilter 하나로 처리하는 이미지 필터링 작업
	public void encodingImage2(String source, String dest, FilterSet filterSet, String leackingName, long dateStamp, ArrayList<BWFilterSet> listBWFilterSet, ArrayList<String> listBWFilter) throws Exception
	{
		// Single-pass variant used by threadEncoding. One combined filter gets the same two sphere
		// coordinates as processSphere plus the frame's colour balance and exposure, and runs on
		// the full-size source without half-size padding. Leak, black-and-white, texture and date
		// steps follow in that order, so the date digits are drawn after the colour passes and are
		// not changed by them.
		LogHelper.writeLogWarn(TAG, "encodingImage.source -> "+source+" width ");
		
		// decodeFile returns null for an unreadable file; getWidth then throws and the caller's
		// catch records the failure.
		Bitmap scrBitmap = BitmapFactory.decodeFile(source);
		
		int scrWidth = scrBitmap.getWidth();
		int scrHeight = scrBitmap.getHeight();

		LogHelper.writeLogWarn(TAG, "encodingImage.size -> width "+scrWidth+" height "+scrHeight);
		
		GudakFilter gudakFilter = new GudakFilter();
		gudakFilter.setSphereCoordinate1(0.55f, 0.52f, 0.50f);
		gudakFilter.setSphereCoordinate2(0.54f, 0.53f, 0.51f);
		gudakFilter.setColorBalance(filterSet.colorBalanceR, filterSet.colorBalanceG, filterSet.colorBalanceB);
		gudakFilter.setExposure(filterSet.exposure);
		
		GPUImage mGPUImage = new GPUImage(getApplicationContext());
		mGPUImage.setFilter(gudakFilter);
		mGPUImage.setImage(scrBitmap);
		Bitmap gudakFilterBitmap = mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.deleteImage();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processGudakFilter "+leackingName);
		
		// The source is recycled only after the filtered copy exists.
		scrBitmap.recycle();
		
		// Frames without a leak name pass the filtered bitmap straight on.
		Bitmap leakingBitmap = gudakFilterBitmap;
		if(leackingName != null && leackingName.equals("") == false)
		{
			leakingBitmap = processLeaking(gudakFilterBitmap, leackingName);
			gudakFilterBitmap.recycle();
			
			LogHelper.writeLogInfo(TAG, "encodingImage processLeaking "+leackingName);
		}
		
		// processBW1Filter and processBW2Filter return copies for empty lists, so the input can be
		// recycled right after each call without affecting the result.
		Bitmap monochromatticBitmap = processBW1Filter(leakingBitmap, listBWFilterSet);
		leakingBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processMonochrome");
		
		Bitmap bwFilterBitmap = processBW2Filter(monochromatticBitmap, listBWFilter);
		monochromatticBitmap.recycle();
		
		LogHelper.writeLogInfo(TAG, "encodingImage processBWFilter");
		
		if(dateStamp > 0)
		{
			// processTimeStamp recycles its input, so bwFilterBitmap is already recycled when the
			// recycle after this block runs on this path.
			Bitmap timeStampBitmap = processTimeStamp(bwFilterBitmap, scrWidth, scrHeight, dateStamp, listBWFilterSet.size() != 0);
			saveBitmapToJpeg(timeStampBitmap, dest);
			
			timeStampBitmap.recycle();
		}
		else
		{
			saveBitmapToJpeg(bwFilterBitmap, dest);
		}
		
		bwFilterBitmap.recycle();
		
		// Carries the camera file's EXIF metadata over to the developed JPEG.
		CommonUtils.copyExif(source, dest);
		
		LogHelper.writeLogWarn(TAG, "encodingImage.dest -> "+dest);
	}
	
	private Bitmap processLeaking(Bitmap editBitmap, String leackingName)
	{
		// Loads the named leak texture, passes it through a half-opacity filter, then add-blends
		// it onto the frame. Returns null for a missing name; encodingImage2 calls this only with
		// a non-empty one.
		if(leackingName == null || leackingName.equals("")) return null;
		
		try
		{
			// Looks the leak image up by name among the app's drawables, e.g. "leaking_017".
			int resID = getResources().getIdentifier(leackingName , "drawable", getPackageName());
			Bitmap leackingBitmap1 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resID);
			
			GPUImageOpacityFilter filter2 = new GPUImageOpacityFilter(1.0f/2.0f);
			GPUImage mGPUImage2 = new GPUImage(getApplicationContext());
			mGPUImage2.setFilter(filter2);
			mGPUImage2.setImage(leackingBitmap1);
			Bitmap recropLeackingBitmap1 = mGPUImage2.getBitmapWithFilterApplied();
			mGPUImage2.deleteImage();
			
			leackingBitmap1.recycle();
			
			GPUImageAddBlendFilter filter1 = new GPUImageAddBlendFilter();
			filter1.setBitmap(recropLeackingBitmap1);
			GPUImage mGPUImage1 = new GPUImage(getApplicationContext());
			mGPUImage1.setFilter(filter1);
			mGPUImage1.setImage(editBitmap);
			Bitmap leackingBitmap2 = mGPUImage1.getBitmapWithFilterApplied();
			mGPUImage1.deleteImage();
			
			recropLeackingBitmap1.recycle();
			leackingBitmap1.recycle();
			
			return leackingBitmap2;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Applies each set in list order, the output of one set feeding the next. Per set: RGB channel
	 * weights; then BW4 gets saturation, BW1 and BW3 get brightness then saturation, and BW2 gets
	 * saturation, brightness, brightness and saturation again; then a levels minimum, and for BW2
	 * a final contrast pass.
	 */
	private Bitmap processBW1Filter(Bitmap editBitmap, ArrayList<BWFilterSet> listBWFilterSet)
	{
		// Returning a copy rather than editBitmap itself keeps the caller's recycle of its input
		// from destroying the result.
		if(listBWFilterSet == null || listBWFilterSet.size() == 0) return editBitmap.copy(editBitmap.getConfig(), true);

		Bitmap resultBitmap = editBitmap;
		
		try
		{
			for(int i = 0 ; i < listBWFilterSet.size() ; i++)
			{
				BWFilterSet bwFilterSet = listBWFilterSet.get(i);
				GPUImageRGBFilter bwFilter = new GPUImageRGBFilter(bwFilterSet.colorRed, bwFilterSet.colorGreen, bwFilterSet.colorBlue);
				GPUImage mGPUImage = new GPUImage(getApplicationContext());
				mGPUImage.setFilter(bwFilter);
				if(i == 0)
				{
					mGPUImage.setImage(editBitmap);
				}
				else
				{
					mGPUImage.setImage(resultBitmap);
				}
				Bitmap bwFilterBitmap = mGPUImage.getBitmapWithFilterApplied();
				mGPUImage.deleteImage();
				
				// BW2 runs saturation and brightness here and, not being BW4, also the
				// brightness-saturation block below, so it gets both adjustments twice.
				if(bwFilterSet.filterType == FilterType.BW2)
				{
					GPUImageSaturationFilter filter1 = new GPUImageSaturationFilter();
					filter1.setSaturation(bwFilterSet.saturation);
					GPUImage mGPUImage1 = new GPUImage(getApplicationContext());
					mGPUImage1.setFilter(filter1);
					mGPUImage1.setImage(bwFilterBitmap);
					Bitmap filter1ResultBitmap = mGPUImage1.getBitmapWithFilterApplied();
					mGPUImage1.deleteImage();
					
					GPUImageBrightnessFilter filter2 = new GPUImageBrightnessFilter();
					filter2.setBrightness(bwFilterSet.brightness);
					GPUImage mGPUImage2 = new GPUImage(getApplicationContext());
					mGPUImage2.setFilter(filter2);
					mGPUImage2.setImage(filter1ResultBitmap);
					bwFilterBitmap = mGPUImage2.getBitmapWithFilterApplied();
					mGPUImage2.deleteImage();
				}
				
				if(bwFilterSet.filterType == FilterType.BW4)
				{
					GPUImageSaturationFilter filter1 = new GPUImageSaturationFilter();
					filter1.setSaturation(bwFilterSet.saturation);
					GPUImage mGPUImage1 = new GPUImage(getApplicationContext());
					mGPUImage1.setFilter(filter1);
					mGPUImage1.setImage(bwFilterBitmap);
					bwFilterBitmap = mGPUImage1.getBitmapWithFilterApplied();
					mGPUImage1.deleteImage();
				}
				else
				{
					GPUImageBrightnessFilter filter1 = new GPUImageBrightnessFilter();
					filter1.setBrightness(bwFilterSet.brightness);
					GPUImage mGPUImage1 = new GPUImage(getApplicationContext());
					mGPUImage1.setFilter(filter1);
					mGPUImage1.setImage(bwFilterBitmap);
					Bitmap filter1ResultBitmap = mGPUImage1.getBitmapWithFilterApplied();
					mGPUImage1.deleteImage();
					
					GPUImageSaturationFilter filter2 = new GPUImageSaturationFilter();
					filter2.setSaturation(bwFilterSet.saturation);
					GPUImage mGPUImage2 = new GPUImage(getApplicationContext());
					mGPUImage2.setFilter(filter2);
					mGPUImage2.setImage(filter1ResultBitmap);
					bwFilterBitmap = mGPUImage2.getBitmapWithFilterApplied();
					mGPUImage2.deleteImage();
				}
				
				GPUImageLevelsFilter filter3 = new GPUImageLevelsFilter();
				// levels needs at least three entries, passed in order to setMin.
				filter3.setMin(bwFilterSet.levels[0], bwFilterSet.levels[1], bwFilterSet.levels[2]);
				GPUImage mGPUImage3 = new GPUImage(getApplicationContext());
				mGPUImage3.setFilter(filter3);
				mGPUImage3.setImage(bwFilterBitmap);
				resultBitmap = mGPUImage3.getBitmapWithFilterApplied();
				mGPUImage3.deleteImage();
				
				// Contrast is the last step only for BW2.
				if(bwFilterSet.filterType == FilterType.BW2)
				{
					GPUImageContrastFilter filter4 = new GPUImageContrastFilter();
					filter4.setContrast(bwFilterSet.contrast);
					GPUImage mGPUImage4 = new GPUImage(getApplicationContext());
					mGPUImage4.setFilter(filter4);
					mGPUImage4.setImage(resultBitmap);
					resultBitmap = mGPUImage4.getBitmapWithFilterApplied();
					mGPUImage4.deleteImage();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return resultBitmap;
	}

	/**
	 * Chains texture overlays onto the frame in list order, each pass reading the previous result;
	 * an empty list returns a copy so the caller can recycle its input.
	 */
	private Bitmap processBW2Filter(Bitmap editBitmap, ArrayList<String> listBWFilter)
	{
		if(listBWFilter == null || listBWFilter.size() == 0) return editBitmap.copy(editBitmap.getConfig(), true);
		
		Bitmap resultBitmap = null;
		
		try
		{
			Random rand = new Random(System.nanoTime());
			// max starts at 5 for dust and becomes 12 at the first marker or stain, staying 12 for
			// later entries in the same call; the plans built in threadEncoding put dust first, so
			// dust draws from 1 to 5.
			int max = 5;
			
			for(int i = 0 ; i < listBWFilter.size(); i++)
			{
				String strFilter = listBWFilter.get(i);
				
				LogHelper.writeLogDebug(TAG, "strFilter : " + strFilter);
				
				// A "none" entry stops the overlay chain. If it comes first, resultBitmap is null
				// and the null check after the loop returns a copy of the input.
				if(strFilter.equals("none")) break;
				
				if(strFilter.equals("marker") || strFilter.equals("stain")) max = 12;

				// nextInt(max)+1 gives 1..max, formatted to two digits: a draw of 6 with max 12
				// yields "stain_07".
				String strDrawable = strFilter + "_" + String.format(Locale.US, "%02d", rand.nextInt(max) + 1);
				LogHelper.writeLogDebug(TAG, "resource : " + strDrawable);

				int resourceID = getResources().getIdentifier(strDrawable, "drawable", getPackageName());
				LogHelper.writeLogDebug(TAG, "resourceId : " + resourceID);
							
				Bitmap bwFilterBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceID);
				GPUImage mGPUImage2 = new GPUImage(getApplicationContext());

				
				// Dust uses an overlay blend, marker and stain a multiply blend, which can only
				// darken.
				if(strFilter.equals("dust"))
				{
					GPUImageOverlayBlendFilter filter1 = new GPUImageOverlayBlendFilter();
					filter1.setBitmap(bwFilterBitmap);
					mGPUImage2.setFilter(filter1);
				}
				else if(strFilter.equals("marker") || strFilter.equals("stain"))
				{
					GPUImageMultiplyBlendFilter filter1 = new GPUImageMultiplyBlendFilter();
					filter1.setBitmap(bwFilterBitmap);
					mGPUImage2.setFilter(filter1);
				}

				// The first pass reads the input bitmap and later passes the previous result.
				if(i == 0)
				{
					mGPUImage2.setImage(editBitmap);
				}
				else
				{
					mGPUImage2.setImage(resultBitmap);
				}
					
				resultBitmap = mGPUImage2.getBitmapWithFilterApplied();
				mGPUImage2.deleteImage();
					
				// Each texture is recycled right after its pass.
				bwFilterBitmap.recycle();
			}
			
			if(resultBitmap == null) resultBitmap = editBitmap.copy(editBitmap.getConfig(), true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return resultBitmap;
	}
	
	/**
	 * Copies the frame onto a new width x height bitmap, recycles the input, then draws a prefix
	 * image and six date digits (yyMMdd) near the lower right. Sizes scale by factor relative to a
	 * 4032-wide frame: at width 4032 factor is 3.5, each digit advances 70 px and the gaps before
	 * month and day add 35 px.
	 */
	private Bitmap processTimeStamp(Bitmap editBitmap, int width, int height, long dateStamp, boolean isBlackNWhite)
	{
		Bitmap finalStamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasStamp = new Canvas(finalStamp);
		canvasStamp.drawBitmap(editBitmap, 0, 0, null);

		editBitmap.recycle();
		
		float factor = width / 4032.0f * 3.5f;
		int timeStampWidth = (int)(20.0f*factor);
		int timeSeperatorWidth = (int)(10.0f*factor);
		
		// The prefix image sits at the start position; its bw variant is used for black-and-white
		// rolls.
		int resourceId1 = R.drawable.datestamp__;
		if(isBlackNWhite) resourceId1 = R.drawable.datestamp__bw;
		Bitmap stampBitmap1 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId1);
		int print_x;
		int print_y;
		
		// Landscape 4032x3024 starts the stamp at (3024, 2571); portrait 3024x4032 starts at
		// (2420, 3629).
		if(width > height)
		{
			print_x = width - (int)(width * 0.25f);
			print_y = height - (int)(height * 0.15f);
		}
		else
		{
			print_x = width - (int)(width * 0.20f);
			print_y = height - (int)(height * 0.10f);
		}
		
		LogHelper.writeLogInfo(TAG, "processTimeStamp print left "+print_x+" top "+print_y);
		Matrix m2 = new Matrix();
		// Translating by print/factor before scaling by factor puts the image's top-left exactly
		// at (print_x, print_y), drawn at factor times its size.
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		canvasStamp.drawBitmap(stampBitmap1, m2, null);
		
		stampBitmap1.recycle();
		
		// Formatted in the device's default time zone; yyMMdd gives six characters, matching the
		// six digit slots drawn below.
		String dayString1 = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date(dateStamp));
		byte[] dateDigits = dayString1.getBytes();
		
		LogHelper.writeLogInfo(TAG, "processTimeStamp "+dayString1);
		
		// For width 4032 the digits land at x = 3094, 3164, 3269, 3339, 3444 and 3514.
		print_x = print_x + timeStampWidth;
		m2.reset();
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		// dateDigits holds the ASCII bytes of the "yyMMdd" string, so its six entries are the date digits as
		// characters '0'..'9' (48..57); e.g. 2 March 2024 gives "240302".
		int resourceId2 = getDateStampResourceId(dateDigits[0], false, isBlackNWhite);
		Bitmap stampBitmap2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId2);
		canvasStamp.drawBitmap(stampBitmap2, m2, null);
		stampBitmap2.recycle();

		print_x = print_x + timeStampWidth;
		m2.reset();
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		int resourceId3 = getDateStampResourceId(dateDigits[1], false, isBlackNWhite);
		Bitmap stampBitmap3 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId3);
		canvasStamp.drawBitmap(stampBitmap3, m2, null);
		stampBitmap3.recycle();

		print_x = print_x + timeStampWidth + timeSeperatorWidth;
		m2.reset();
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		// The first digit of the month and of the day passes blankZero=true, so a leading '0'
		// is drawn as the empty image instead of a zero; e.g. "0302" shows as " 3 2" with the
		// digit slots kept.
		int resourceId4 = getDateStampResourceId(dateDigits[2], true, isBlackNWhite);
		Bitmap stampBitmap4 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId4);
		canvasStamp.drawBitmap(stampBitmap4, m2, null);
		stampBitmap4.recycle();

		print_x = print_x + timeStampWidth;
		m2.reset();
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		int resourceId5 = getDateStampResourceId(dateDigits[3], false, isBlackNWhite);
		Bitmap stampBitmap5 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId5);
		canvasStamp.drawBitmap(stampBitmap5, m2, null);
		stampBitmap5.recycle();

		print_x = print_x + timeStampWidth + timeSeperatorWidth;
		m2.reset();
		m2.postTranslate(print_x/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		int resourceId6 = getDateStampResourceId(dateDigits[4], true, isBlackNWhite);
		Bitmap stampBitmap6 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId6);
		canvasStamp.drawBitmap(stampBitmap6, m2, null);
		stampBitmap6.recycle();

		// The last digit sits one step after the day's first digit, without moving print_x.
		m2.reset();
		m2.postTranslate((print_x + timeStampWidth)/factor, print_y/factor); // Frameing 한다.
		m2.postScale(factor, factor);
		int resourceId7 = getDateStampResourceId(dateDigits[5], false, isBlackNWhite);
		Bitmap stampBitmap7 = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId7);
		canvasStamp.drawBitmap(stampBitmap7, m2, null);
		stampBitmap7.recycle();
		
		return finalStamp;
	}
	
	/**
	 * Averages every pixelSpacing-th entry of the row-major pixel array, so pixelSpacing must be
	 * at least 1; a 100x100 bitmap with spacing 10 samples 1000 pixels. Channel sums are ints,
	 * which hold up to about 8.4 million samples of 255, and the averages use integer division. A
	 * bitmap with no pixels leaves n at 0 and the division throws ArithmeticException.
	 */
	public int calculateAverageColor(Bitmap bitmap, int pixelSpacing)
	{
		int R = 0;
		int G = 0;
		int B = 0;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int n = 0;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for(int i = 0; i < pixels.length; i += pixelSpacing)
		{
			int color = pixels[i];
			R += Color.red(color);
			G += Color.green(color);
			B += Color.blue(color);
			n++;
		}
		return Color.rgb(R / n, G / n, B / n);
	}
	
	 /**
	  * Writes a quality-95 JPEG; a false result from compress becomes an IOException, any error is
	  * logged and rethrown, and the stream is closed in finally.
	  */
	 private void saveBitmapToJpeg(Bitmap bitmap, String path) throws Exception
     {
         FileOutputStream out = null;
         try
         {
        	 out = new FileOutputStream(path);
        	 if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("JPEG not written "+path);
         }
         catch(Exception e)
         {
        	 LogHelper.writeLogError(TAG, e.getLocalizedMessage());
        	 e.printStackTrace();
        	 throw e;
         }
         finally
         {
        	 if(out != null) out.close();
         }
     }
	
	/**
	 * One listener slot; setting a new listener replaces the previous one.
	 */
	public void setProcessListener(ProcessListener listener)
	{
		processListener = listener;
	}
	public void removeProcessListener()
	{
		processListener = null;
	}
	
	public void setProcessThumbnailListener(ProcessThumbnailListener listener)
	{
		processThumbnailListener = listener;
	}
	public void removeProcessThumbnailListener()
	{
		processThumbnailListener = null;
	}
	
	/**
	 * encoding receives the remaining frame count before each frame is developed; encodingFinish
	 * follows the removal of a standby entry.
	 */
	public interface ProcessListener
	{
		void encoding(int count);
		void encodingFinish();
	}
	
	/**
	 * thumbnailEncoding is called just before the contact sheet is built.
	 */
	public interface ProcessThumbnailListener
	{
		void thumbnailEncoding();
		void thumbnailEncodingFinish();
	}
	
	/**
	 * Lays out a white contact sheet of six columns and four rows sized from the first thumbnail,
	 * with today's date above the grid and a caption below it. With 669x501 thumbnails it is
	 * 220+6*669+5*160+220 = 5254 wide and 1100+3*160+4*501+720 = 4304 high. Every input bitmap is
	 * recycled before return.
	 */
	private Bitmap thumbnailImage(Bitmap[] mappingBitmap)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPurgeable = true;
        
        int thumbNailWidth = mappingBitmap[0].getWidth();
        int thumbNailHeight = mappingBitmap[0].getHeight();

        int leftSpace = 220;
        int topSpace = 1100;
        int imageSpaceWidth = 160;
        int imageSpaceHeight = 160;
        int bottomSpace = 720;
        int rightSpace = 220;
        int columnCount = 6;
        int[] rowImageCount = new int[]{6, 6, 6, 6};
        
        int bodyWidth = leftSpace + thumbNailWidth * columnCount + imageSpaceWidth * (columnCount - 1) + rightSpace;
        int bodyHeight = topSpace + (imageSpaceHeight * (rowImageCount.length - 1)) + (thumbNailHeight * rowImageCount.length) + bottomSpace;
        
		Bitmap finalPicture = Bitmap.createBitmap(bodyWidth, bodyHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalPicture);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		canvas = new Canvas(finalPicture);
		Typeface thin = FontCache.get(this, "NotoSans-Thin.ttf");
		Paint textPaint = new Paint();
		textPaint.setTextSize(100);
		textPaint.setColor(getResources().getColor(R.color.thumbnailTextColor));
		textPaint.setStrokeWidth(5);
		textPaint.setTypeface(thin);
		// The caption baseline sits 1900 px below the height of the four thumbnail rows: y =
		// 2004+1900 = 3904 for 501-high thumbnails.
		canvas.drawText("P/review kills the moment by Gudak", 3450, (thumbNailHeight * rowImageCount.length)+1900, textPaint);
		
		canvas.drawText(DirectoryHelper.dateFormat_yyyyMMdd(), 220, 820, textPaint);
		
    	int thumbNailLocationLeft = leftSpace;
    	int thumbNailLocationTop = topSpace;
		
		for(int j = 0 ; j < mappingBitmap.length ; j++)
		{
			int backgroundColumnIndex = j%columnCount;
			int currenRowImageCountIndex = (j/columnCount);
			
			// Row index 4, frames 24 to 29, has no entry in rowImageCount and is skipped.
			if(rowImageCount.length == currenRowImageCountIndex) continue;
				
			int currenRowIimagCount = rowImageCount[currenRowImageCountIndex];
				
			int offsetX = 0;
			
			for(int l = 0 ; l < (backgroundColumnIndex) ; l++)
			{
				offsetX += imageSpaceWidth;
			}
			
			int offsetY = 0;
			for(int k = 0 ; k < currenRowImageCountIndex ; k++)
			{
				offsetY += imageSpaceHeight;
			}
			
			// Position is margin plus gaps plus the thumbnails before it: frame 7 (column 1, row
			// 1) of 669x501 thumbnails goes to (1049, 1761).
			thumbNailLocationLeft = leftSpace+offsetX+(backgroundColumnIndex*thumbNailWidth);
			thumbNailLocationTop = topSpace+offsetY+(currenRowImageCountIndex*thumbNailHeight);

			canvas.drawBitmap(mappingBitmap[j], thumbNailLocationLeft, thumbNailLocationTop, paint);
		}
		
        // The caller's array still holds these recycled bitmaps afterwards.
        for(Bitmap bitmap : mappingBitmap)
        {
            bitmap.recycle();
        }
		
		return finalPicture;
	}
	
	/**
	 * Maps an ASCII digit byte from the formatted date to its colour or black-and-white stamp
	 * drawable.
	 */
	private int getDateStampResourceId(byte num, boolean blankZero, boolean isBlackNWhite)
	{
		// Any byte outside '0'..'9' falls back to the zero image, the colour or black-and-white
		// one depending on isBlackNWhite.
		int resourceId = R.drawable.datestamp_0;
		if(isBlackNWhite) resourceId = R.drawable.datestamp_0bw;
		
		switch(num)
		{
			case 48: // 0
				resourceId = R.drawable.datestamp_0;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_0bw;
				// blankZero only changes the result for '0'; other digits ignore it.
				if(blankZero) resourceId = R.drawable.datestamp_empty; // Empty
				break;
			case 49: // 1
				resourceId = R.drawable.datestamp_1;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_1bw;
				break;
			case 50: // 2
				resourceId = R.drawable.datestamp_2;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_2bw;
				break;
			case 51: // 3
				resourceId = R.drawable.datestamp_3;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_3bw;
				break;
			case 52: // 4
				resourceId = R.drawable.datestamp_4;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_4bw;
				break;
			case 53: // 5
				resourceId = R.drawable.datestamp_5;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_5bw;
				break;
			case 54: // 6
				resourceId = R.drawable.datestamp_6;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_6bw;
				break;
			case 55: // 7
				resourceId = R.drawable.datestamp_7;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_7bw;
				break;
			case 56: // 8
				resourceId = R.drawable.datestamp_8;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_8bw;
				break;
			case 57: // 9
				resourceId = R.drawable.datestamp_9;
				if(isBlackNWhite) resourceId = R.drawable.datestamp_9bw;
				break;
			default:
				break;
		}
		
		return resourceId;
	}
}
