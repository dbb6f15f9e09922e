/*
 * Shows one newspaper issue as a swipeable pager of page images, with optional buttons, section
 * tabs, thumbnails, bookmarks, search and saving to a personal archive. The pager is built only
 * when a static Downloader calls sqlCompleted; it is built at once when the activity is recreated
 * after the download has finished. Intent extras set which controls exist: handleConfig sets their
 * visibility before initMenu wires listeners, and initMenu wires only the visible ones. Real page
 * numbers (1-based) and pager items are converted according to orientation, because in landscape
 * one item holds two pages. The pager position, timone and the loading flag are kept in the saved
 * instance state, and the static downloader lives on across activity recreation.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import it.taldalor.api.CallApi;
import it.taldalor.api.response.ApiResponse;
import it.taldalor.db.ConfigurationDB;
import it.taldalor.flipper.index.Index;
import it.taldalor.db.models.Bookmark;
import it.taldalor.db.models.Section;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.BottomSheetSearch;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.thumbnail.BottomSheetThumbnails;
import it.taldalor.flipper.thumbnail.BottomSheetThumbnailsAdapter;
import it.taldalor.models.timone.Page;
import it.taldalor.models.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utils.AnimationUtils;
import it.taldalor.utils.ClickCallBackInterface;
import it.taldalor.utils.FileUtility;
import it.taldalor.utils.ItemClickSupport;
import it.taldalor.utils.SQLiteTimoneHelper;
import it.taldalor.utils.Utility;
import it.rcs.analytics.adobe.CallAnalytics;
import it.rcs.database.OperationInterface;
import it.rcs.database.datasource.IssueLocalDataSource;
import it.rcs.database.datasource.SavedItemLocalDataSource;
import it.rcs.database.model.Issue;
import it.rcs.database.model.SavedItemLocal;
import it.rcs.utility.DSLog;
import it.rcs.utility.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Each implemented interface sends a callback back into this activity: pager page changes,
 * thumbnail taps carrying a 1-based page, bottom menu clicks, search result picks, and the
 * asynchronous issue lookup started in onCreate.
 */
public class Flipper extends AppCompatActivity implements ViewPager.OnPageChangeListener, ClickCallBackInterface<Integer>,
		View.OnClickListener, BottomSheetSearch.OnClickItemListener, OperationInterface<Issue, Object> {
	
	/**
	 * ARG_LOADING is the saved-state key for the loading flag.
	 */
	private static final String TAG = "Flipper", ARG_LOADING = "ARG_LOADING";
	private FloatingActionButton btnFab;
	private View btnPrev, btnNext, loadingView, menuFlipper;
	
	private ImageView btn_thumbnails, btn_bookmark, btn_home, btn_search, imgLogo;
	private TextView text_flipper;
	private FlipperPager viewPagerFlipper;
	private FlipperAdapter adapterFlipper;
	private TabLayout sectionTab, bottomSheetSectionTab;
	private PrefUtils prefs;
	private SavedItemLocalDataSource savedItemLocalDataSource;

	
	/**
	 * current_position is a pager item index, not a page number; in landscape one item covers two
	 * pages. orientation is read once in onCreate and drives every page/item conversion.
	 */
	private int current_position = 0,
			count_pages,
			orientation;
	
	private FlipperSurface current_surface = null;
	/**
	 * The handler and the two runnables carry the delayed analytics calls posted in
	 * onPageSelected; cancelRunnables removes the pending ones.
	 */
	private Handler myHandler;
	private Runnable runnable2Sec, runnable15Sec;
	
	/**
	 * loading is true from the creation of a new downloader until sqlCompleted. It is saved so
	 * that a recreated activity knows whether to show the overlay or build the pager straight
	 * away.
	 */
	private boolean isFirst = true, loading = false, isPreview;
	private boolean last_check = false;
	/**
	 * Feature flags come from intent extras and default to false when absent.
	 */
	private boolean withBottomMenu, withBookmark, withSearch,
			withThumbnails, withButtonSfoglio, withSection,
			withFabThumb, withFabThumbWithSection;
	private boolean withBottomSheetThumb;
	/**
	 * nPageCompleted counts pageCompleted callbacks and is restored from saved state.
	 */
	private int pagine_preload, nPageCompleted = 0;
	private int pagina;
	/**
	 * When greater than zero, singlePage is the 1-based index of the only page that timone is
	 * trimmed down to.
	 */
	private int singlePage;
	
	/**
	 * params is the request parameter map copied into each save-content call.
	 */
	private HashMap<String, String> params;
	
	private Timone timone;
	private Bookmark bookmark;
	
	private String issue, searchText;
	private String newspaper;
	private String edition;
	
	private String endpoint;
	private String absoluteLocalPath;
	/**
	 * Static fields outlive a single activity instance, so a download keeps running across
	 * rotation and the next instance picks it up. closeInterrupted sets downloader back to null.
	 */
	private static String deploy;
	
	private static Downloader downloader = null;
	private ProgressDownload progressDownload;
	private ConfigurationDB configurationDB;
	private Issue currentIssue;
	private IssueLocalDataSource localDataSource;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flipper_new);
		// Saved-item data source, used to grey out save options and to record successful saves.
		savedItemLocalDataSource = new SavedItemLocalDataSource(this.getApplication());
		
		setSupportActionBar(findViewById(R.id.topToolbarSfoglio));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		localDataSource = new IssueLocalDataSource(this.getApplication());

		
		this.loadingView = findViewById(R.id.loading_view);
		ProgressBar pb = findViewById(R.id.progressFlipper);
		pb.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
		
		text_flipper = findViewById(R.id.text_flipper);
		viewPagerFlipper = findViewById(R.id.pager_flipper);
		btn_thumbnails = findViewById(R.id.btn_thumbnail);
		btn_bookmark = findViewById(R.id.btn_bookmark);
		btn_home = findViewById(R.id.btn_home);
		btn_search = findViewById(R.id.btn_search);
		btnPrev = findViewById(R.id.btn_prev_page);
		btnNext = findViewById(R.id.btn_next_page);
		menuFlipper = findViewById(R.id.menu_flipper);
		btnFab = findViewById(R.id.fab);
		
		imgLogo = findViewById(R.id.logo);

		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apriEdicola();
			}
		});
		// On normal-size screens the logo is hidden and the screen stays in portrait, so landscape
		// two-page items only occur on larger screens.
		if (Utility.isNormalScreen(this)) {
			imgLogo.setVisibility(View.GONE);
			Utility.lockOrientationPortrait(this);
		}
		
		sectionTab = findViewById(R.id.section_tabs);
		bottomSheetSectionTab = findViewById(R.id.bottom_section_tabs);
		
		orientation = this.getResources().getConfiguration().orientation;
		
		configurationDB = new ConfigurationDB(getApplicationContext());
		
		endpoint = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_ENDPOINT.getValue());
		deploy = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_DEPLOY.getValue());
		params = (HashMap<String, String>) getIntent().getSerializableExtra(SfoglioKeyBundle.INTENT_EXTRA_PARAMS.getValue());
		newspaper = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_NEWSPAPER.getValue());
		edition = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_EDITION.getValue());
		issue = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_ISSUE.getValue());
		// Defaults when extras are absent: page 1, no single-page trimming, preview mode on, and 3
		// for pagine_preload.
		pagina = getIntent().getIntExtra(SfoglioKeyBundle.INTENT_EXTRA_PAGINA.getValue(), 1);
		singlePage = getIntent().getIntExtra(SfoglioKeyBundle.INTENT_EXTRA_SINGLE_PAGE.getValue(), 0);
		isPreview = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_PREVIEW.getValue(), true);
		pagine_preload = getIntent().getIntExtra(SfoglioKeyBundle.INTENT_EXTRA_PAGINE_PRELOAD.getValue(), 3);
		searchText = getIntent().getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_SEARCH_TEXT.getValue());
		timone = getIntent().getParcelableExtra(SfoglioKeyBundle.INTENT_EXTRA_APP_TIMONE.getValue());
		// Trimming is applied here, again after a restore and again in timoneCompleted, because
		// each of these can replace timone with a full page list.
		if (singlePage > 0) {
			setSinglePageTimone();
		}
		// Asynchronous lookup; the result arrives in onCompleted or onError and is stored in
		// currentIssue.
		localDataSource.getIssueFromDB(newspaper, edition, issue, this);

		
		withBottomMenu = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOTTOM_MENU.getValue(), false);
		withBookmark = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOOKMARK.getValue(), false);
		withSearch = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_SEARCH.getValue(), false);
		withThumbnails = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_THUMBNAILS.getValue(), false);
		withButtonSfoglio = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BUTTONSFOGLIO.getValue(), false);
		withSection = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_SECTION.getValue(), false);
		withFabThumb = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_FABTHUMB.getValue(), false);
		withFabThumbWithSection = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_FABTHUMB_WITH_SECTION.getValue(), false);
		withBottomSheetThumb = getIntent().getBooleanExtra(SfoglioKeyBundle.INTENT_EXTRA_WITH_BOTTOMSHEET_THUMB.getValue(), false);
		
		// May be null when the issue has no stored bookmark.
		bookmark = configurationDB.loadBookmark(newspaper, edition, issue);
		
		prefs = new PrefUtils(getApplicationContext());
		// The read toggle starts in the state stored in preferences.
		findViewById(R.id.item_read).setSelected(prefs.getNeedRead());
		
		// On recreation the saved timone replaces the one from the intent, and the saved pager
		// item is converted when orientation changed. Example: portrait item 5 (page 6) becomes
		// landscape item 3, and landscape item 3 becomes portrait item 5.
		if (savedInstanceState != null) {
			
			loading = savedInstanceState.getBoolean(ARG_LOADING);
			timone = savedInstanceState.getParcelable(SfoglioKeyBundle.INTENT_EXTRA_ARG_TIMONE.getValue());
			nPageCompleted = savedInstanceState.getInt("npagecompleted", 0);
			if (singlePage > 0) {
				setSinglePageTimone();
			}
			int savedOrientation = savedInstanceState.getInt("orientation");
			current_position = savedInstanceState.getInt("current_position", 0);
			if (savedOrientation != orientation) {
				DSLog.INSTANCE.e(TAG, "ORIENTATION CHANGE - POSITION: " + current_position);
				current_position = convertPosition(current_position, orientation);
				DSLog.INSTANCE.e(TAG, "ORIENTATION CHANGE - NEW POSITION: " + current_position);
			}

			// A downloader that is no longer running but has not reached its maximum progress is
			// started again, provided it has terminated and was never started before.
			if (
					downloader != null
							&& !downloader.isAlive()
							&& downloader.getProgress() != downloader.getMaxProgress()
			) {
				if (downloader.getState() == Thread.State.TERMINATED && !downloader.isStarted()) {
					downloader.start();
				}
				DSLog.INSTANCE.d(TAG, "DONWLOADER THREAD RESTARTED FOR ORIENTATION CHANGE" + downloader);
				if (progressDownload != null) {
					progressDownload.resume(downloader);
				}
			}
			
		} else {
			// On a fresh start at page 1 with a stored bookmark, the bookmark position wins. Any
			// other requested page is converted to a pager item, e.g. page 4 gives item 3 in
			// portrait and item 2 in landscape.
			if (pagina == 1) {
				if (bookmark != null) {
					if (bookmark != null) {
						current_position = FlipperBookmark.loadBookmarkPosition(bookmark, orientation);
					}
				} else {
					current_position = getPositionFromRealPage(this, pagina);
				}
			} else {
				current_position = getPositionFromRealPage(this, pagina);
			}
		}
		
		// handleConfig must come first, because initMenu checks visibility to decide which buttons
		// get listeners.
		handleConfig();
		initMenu();

		findViewById(R.id.item_read).setOnClickListener(this);
		findViewById(R.id.item_bookmark).setOnClickListener(this);
		findViewById(R.id.item_archive).setOnClickListener(this);
		findViewById(R.id.item_search).setOnClickListener(this);
		
		// The arrow hides or shows the toolbar and fades the app bar. The arrow icon is swapped
		// only when the fade animation ends.
		findViewById(R.id.ic_arrow_toolbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (findViewById(R.id.toolbar_sfoglio).getVisibility() == View.VISIBLE) {
					findViewById(R.id.toolbar_sfoglio).setVisibility(View.GONE);
					findViewById(R.id.appBarSfoglio)
							.animate()
							.alpha(0f)
							.withEndAction(new Runnable() {
							@Override
							public void run() {
								((ImageView) view).setImageDrawable(getDrawable(R.drawable.ic_arrow_down));
							}
						});
				} else {
					findViewById(R.id.toolbar_sfoglio).setVisibility(View.VISIBLE);
					findViewById(R.id.appBarSfoglio)
							.animate()
							.alpha(1.0f)
							.setDuration(200)
							.withEndAction(new Runnable() {
							@Override
							public void run() {
								((ImageView) view).setImageDrawable(getDrawable(R.drawable.ic_arrow_up));
							}
						});
				}
			}
		});
		
		// Down and move events are consumed so the touch stays on the arrow, and lifting the
		// finger triggers the click listener above through performClick.
		findViewById(R.id.ic_arrow_toolbar).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int actionId = MotionEventCompat.getActionMasked(motionEvent);
				switch (actionId) {
					case (MotionEvent.ACTION_DOWN): {
						Timber.d("Action was DOWN");
						return true;
					}
					case (MotionEvent.ACTION_MOVE): {
						Timber.d("Action was MOVE");
						return true;
					}
					case (MotionEvent.ACTION_UP): {
						Timber.d("Action was UP");
						findViewById(R.id.ic_arrow_toolbar).performClick();
						return true;
					}
				}
				return false;
			}
		});
		
		// startDownloader runs after all views are bound, because on recreation it can call
		// initFlipper straight away.
		startDownloader();

		// Created after startDownloader, so onPageSelected creates its own handler if a page is
		// selected during initFlipper first.
		myHandler = new Handler();
		
	}

	/**
	 * Keeps only the page at 1-based index singlePage. Example: with 10 pages and singlePage 3,
	 * the list becomes [page index 2]. A later call with singlePage 3 then leaves the list as it
	 * is, since its size 1 is less than 3.
	 */
	private void setSinglePageTimone() {
		if (timone == null || timone.getPages().size() < singlePage) return;
		List<Page> list = new ArrayList<>();
		list.add(timone.getPages().get(singlePage - 1));
		timone.setPages(list);
	}

	/**
	 * currentPage is the 1-based real page. The first menu item saves that page and the second
	 * saves the whole issue, stored with page 0. Each option is disabled when a matching saved
	 * item already exists.
	 */
	public void showSavingOptionsPopup(View view) {
		int currentPage = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()) + 1;
		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				SavedItemLocal itemLocal = new SavedItemLocal();
				itemLocal.setNewspaper(newspaper);
				itemLocal.setEdition(edition);
				itemLocal.setIssue(issue);
				if (menuItem.getItemId() == R.id.item_single_page) {
					itemLocal.setPage(currentPage);
				} else {
					itemLocal.setPage(0);
				}
				CallAnalytics.Companion.getInstance(getApplicationContext()).callSfogliatoreArchiviaEdizioneAnalytics(timone.getEdition().getDescription(), timone.getIssue().getCode());

				callApiSaveContent(itemLocal);
				return true;
			}
		});
		popup.inflate(R.menu.save_issue_options);
		boolean isPageAlreadySaved = savedItemLocalDataSource.itemExist(newspaper, edition, issue, String.valueOf(currentPage));
		boolean isIssueAlreadySaved = savedItemLocalDataSource.itemExist(newspaper, edition, issue, String.valueOf(0));
		if (isPageAlreadySaved) {
			popup.getMenu().getItem(0).setEnabled(false);
		}
		if (isIssueAlreadySaved) {
			popup.getMenu().getItem(1).setEnabled(false);
		}
		popup.show();
	}

	/**
	 * Runs the network call on a new thread and copies params so the shared map is not changed.
	 * The page is sent only when greater than 0, which means whole-issue saves carry no page. The
	 * local record is inserted only when the parsed response status is "OK"; any parsing failure
	 * is printed and the item is not recorded.
	 */
	private void callApiSaveContent(SavedItemLocal itemLocal) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> hash = new HashMap<>(params);
				hash.put("newspaper", itemLocal.getNewspaper());
				hash.put("edition", itemLocal.getEdition());
				hash.put("issue", itemLocal.getIssue());
				if (itemLocal.getPage() > 0) {
					hash.put("page", String.valueOf(itemLocal.getPage()));
				}
				Object result = CallApi.Companion.getInstance().saveContentPersonalArchive(endpoint, hash);
				try {
					String json = String.valueOf(result);
					ApiResponse response = new Gson().fromJson(json, ApiResponse.class);
					if (response != null) {
						if (response.getStatus().equals("OK")) {
							savedItemLocalDataSource.insertItem(itemLocal);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each flag maps directly to VISIBLE or GONE. withFabThumbWithSection is not a visibility
	 * flag; it only affects the thumbnail sheet and the choice of tab UI in initFlipper.
	 */
	private void handleConfig() {
		
		if (withBottomMenu) {
			menuFlipper.setVisibility(View.VISIBLE);
		} else {
			menuFlipper.setVisibility(View.GONE);
		}
		
		if (withBookmark) {
			btn_bookmark.setVisibility(View.VISIBLE);
		} else {
			btn_bookmark.setVisibility(View.GONE);
		}
		
		if (withSearch) {
			btn_search.setVisibility(View.VISIBLE);
		} else {
			btn_search.setVisibility(View.GONE);
		}
		
		if (withThumbnails) {
			btn_thumbnails.setVisibility(View.VISIBLE);
		} else {
			btn_thumbnails.setVisibility(View.GONE);
		}
		
		if (withButtonSfoglio) {
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
		}
		
		if (withFabThumb) {
			btnFab.setVisibility(View.VISIBLE);
		} else {
			btnFab.setVisibility(View.GONE);
		}
		
		if (withSection) {
			findViewById(R.id.item_section).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.item_section).setVisibility(View.GONE);
		}
		
		if (withBottomSheetThumb) {
			findViewById(R.id.layout_bottom_sheet).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_bottom_sheet).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Back arrow and home both leave through apriEdicola. The thumbnail button and the fab open
	 * the same thumbnail sheet at the current real position, with this activity as callback, so
	 * picks come back to onClickCallBack.
	 */
	private void initMenu() {
		
		findViewById(R.id.ic_backLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apriEdicola();
			}
		});
		
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				apriEdicola();
			}
		});

		if (btn_bookmark.getVisibility() == View.VISIBLE) {
			btn_bookmark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleBookmark(view);
				}
			});
		}

		if (btn_search.getVisibility() == View.VISIBLE) {
			btn_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleSearch(view);
				}
			});
		}
		
		if (btn_thumbnails.getVisibility() == View.VISIBLE) {
			btn_thumbnails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BottomSheetThumbnails.Companion
							.newInstance(
									timone.getPages(),
									adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()),
									-1,
									timone.getPathFolderVersion(getBaseContext()),
									withFabThumbWithSection,
									Flipper.this)
							.show(getSupportFragmentManager(), "BottomSheetThumbnails");
				}
			});
		}
		
		if (btnPrev.getVisibility() == View.VISIBLE || btnNext.getVisibility() == View.VISIBLE) {
			btnPrev.setOnClickListener(btnPrevNextOnclick);
			btnNext.setOnClickListener(btnPrevNextOnclick);
		}
		
		if (btnFab.getVisibility() == View.VISIBLE) {
			btnFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BottomSheetThumbnails.Companion
							.newInstance(
									timone.getPages(),
									adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()),
									-1,
									timone.getPathFolderVersion(getBaseContext()),
									withFabThumbWithSection,
									Flipper.this
							).show(getSupportFragmentManager(), "BottomSheetThumbnails");
				}
			});
		}
	}

	/**
	 * Starts Search for a result with request code 107; onActivityResult reads "PAGE" from it and
	 * jumps there.
	 */
	private void handleSearch(View view) {
		view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
		Intent intent = new Intent(Flipper.this, Search.class);
		intent.putExtra("timone", timone);
		intent.putExtra(SfoglioKeyBundle.INTENT_EXTRA_DEPLOY.getValue(), deploy);
		startActivityForResult(intent, 107);
	}

	/**
	 * FlipperBookmark returns the new bookmark state, which is stored on both the activity and the
	 * adapter so pages and the top bar agree. The analytics call sends the pager item index, not
	 * the real page.
	 */
	private void handleBookmark(View view) {
		view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
		Bookmark pageBookmark = FlipperBookmark.toggleBookmark(configurationDB, timone, bookmark, adapterFlipper);
		this.bookmark = pageBookmark;
		adapterFlipper.setBookmark(pageBookmark);
		CallAnalytics.Companion.getInstance(getApplicationContext()).callSfogliatoreBookMarkAnalytics(timone.getEdition().getDescription(), timone.getIssue().getDescription(), Integer.toString(viewPagerFlipper.getCurrentItem()));
		FlipperBookmark.notifyBookmarkChange(viewPagerFlipper, bookmark);
	}

	/**
	 * Here orientation is a step of -1 or +1, not the screen orientation. It moves one pager item,
	 * which is two pages in landscape.
	 */
	private View.OnClickListener btnPrevNextOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnimationUtils.fadeIn(v);

			final int orientation = v.getId() == R.id.btn_prev_page ? -1 : +1;
			if (viewPagerFlipper != null) {
				viewPagerFlipper.setCurrentItem(viewPagerFlipper.getCurrentItem() + orientation, true);
			}
		}
	};

	/**
	 * Builds one tab per distinct section name, tagged with the page number of its first page;
	 * gotoRealPage turns that number into a pager item. The section button shows or hides the tab
	 * strip.
	 */
	private void initSectionTab() {
		findViewById(R.id.item_section).setVisibility(View.VISIBLE);

		ArrayList<Section> uniqueSections;
		ArrayList<Section> sections = new ArrayList<>();

		for (Page page : timone.getPages()) {
			// Pages whose section is missing or a single space have no section and get no tab.
			if (page.getSectionDescription() != null && !page.getSectionDescription().equals(" ")) {
				sections.add(new Section(page.getSectionDescription(), page.getPage()));
			}
		}

		uniqueSections = getUniqueSectionsByName(sections);
		for (Section section : uniqueSections) {
			sectionTab.addTab(sectionTab
					.newTab()
					.setText(section.getSectionName())
					.setTag(section.getSectionPage()));
		}

		findViewById(R.id.item_section).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sectionTab.getVisibility() == View.VISIBLE) {
					sectionTab.setVisibility(View.GONE);
				} else {
					sectionTab.setVisibility(View.VISIBLE);
				}
			}
		});

		sectionTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Flipper.this.gotoRealPage((int) tab.getTag());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// The first tab starts selected, so a tap on it arrives here.
				onTabSelected(tab);
			}
		});

	}

	/**
	 * Horizontal thumbnail strip with a seekbar and section tabs inside the bottom sheet. Adapter
	 * positions and seekbar progress are both 0-based page indexes, while gotoRealPage expects
	 * 1-based pages, hence the +1 on click.
	 */
	private void initBottomSheetSectionTab() {

		final BottomSheetThumbnailsAdapter viewAdapter = new BottomSheetThumbnailsAdapter(
				(ArrayList<Page>) timone.getPages(),
				adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()),
				-1,
				timone.getPathFolderVersion(getBaseContext()));
		final RecyclerView.LayoutManager viewManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(viewManager);
		recyclerView.setAdapter(viewAdapter);

		final SeekBar seekbar = findViewById(R.id.seekbar);
		// With N pages the seekbar runs from 0 to N-1, one step per thumbnail.
		seekbar.setMax(timone.getPages().size() - 1);

		ItemClickSupport.Companion.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				Flipper.this.gotoRealPage(position + 1);
				viewAdapter.setSelected_page(position);
				seekbar.setProgress(position);
				findViewById(R.id.ic_arrow_thumbnails).performClick();
			}
		});

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// When scrolling settles, the seekbar is set to the last visible thumbnail minus
				// one.
				seekbar.setProgress(((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() - 1);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// The arrow toggles the sheet between expanded and collapsed. On expanding, the strip and
		// seekbar jump to the current page unless it is page index 0.
		final BottomSheetBehavior bsb = BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet));

		findViewById(R.id.ic_arrow_thumbnails).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(bsb.getState() != BottomSheetBehavior.STATE_EXPANDED) {
					bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
					((ImageView)view).setImageDrawable(getDrawable(R.drawable.ic_arrow_down));
					if (adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()) != 0) {
						viewAdapter.setSelected_page(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
						viewManager.smoothScrollToPosition(recyclerView, null, adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
						seekbar.setProgress(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
					}
				} else {
					bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
					((ImageView)view).setImageDrawable(getDrawable(R.drawable.ic_arrow_up));
				}
				viewAdapter.notifyDataSetChanged();
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Any progress change, including those set from code, scrolls the strip to that
				// thumbnail.
				viewManager.smoothScrollToPosition(recyclerView, null, i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		ArrayList<Section> uniqueSections;
		ArrayList<Section> sections = new ArrayList<>();
		for (Page page : timone.getPages()) {
			if (page.getSectionDescription() != null && !page.getSectionDescription().equals(" ")) {
				sections.add(new Section(page.getSectionDescription(), page.getPage()));
			}
		}

		uniqueSections = getUniqueSectionsByName(sections);

		for (Section section : uniqueSections) {
			bottomSheetSectionTab.addTab(bottomSheetSectionTab
					.newTab()
					.setText(section.getSectionName())
					.setTag(section.getSectionPage()));
		}

		bottomSheetSectionTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// After the jump, the thumbnail highlight and scroll follow the pager's new real
				// position.
				Flipper.this.gotoRealPage((int) tab.getTag());
				viewAdapter.setSelected_page(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
				viewManager.smoothScrollToPosition(recyclerView, null, adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// The first tab starts selected, so a tap on it arrives here.
				onTabSelected(tab);
			}
		});

	}

	/**
	 * Keeps the first section for each name, in input order. Example: A(1), A(2), B(3), A(5) gives
	 * A(1), B(3), so each tab points to the first page of its section.
	 */
	private ArrayList<Section> getUniqueSectionsByName(ArrayList<Section> sections) {
		ArrayList<Section> filteredSections = new ArrayList<>();
		ArrayList<String> foundSections = new ArrayList<>();

		for (Section section : sections) {
			if (!foundSections.contains(section.getSectionName())) {
				foundSections.add(section.getSectionName());
				filteredSections.add(section);
			}
		}
		return filteredSections;
	}

	/**
	 * Needs a timone with pages. The adapter takes the orientation, and setCurrentItem runs before
	 * setStartingPosition with the same item. Tab choice: with neither fab flag the bottom sheet
	 * is used; with only withFabThumb the top section tabs are used; with withFabThumbWithSection
	 * neither is built here. The read toggle appears only when geometries are loaded.
	 */
	private void initFlipper() {
		if (this.progressDownload == null && downloader != null) {
			this.progressDownload = ProgressDownload.start(this, downloader);
		}
		adapterFlipper = new FlipperAdapter(timone, orientation);
		adapterFlipper.setBookmark(bookmark);
		if (searchText != null && !searchText.isEmpty()) {
			adapterFlipper.setSearchedKey(searchText);
		}
		viewPagerFlipper.setAdapter(adapterFlipper);
		viewPagerFlipper.setOnPageChangeListener(this);
		viewPagerFlipper.setCurrentItem(current_position);
		viewPagerFlipper.setStartingPosition(current_position);
		DSLog.INSTANCE.d(TAG, "OnCreate - Pagine: " + timone.getPages().size());
		setTextCurrentPage();
		
		if (!withFabThumb && !withFabThumbWithSection) {
			initBottomSheetSectionTab();
		} else if (!withFabThumbWithSection) {
			initSectionTab();
		}
		if (timone.getAllGeometries() != null && timone.getAllGeometries().size() > 0) {
			findViewById(R.id.item_read).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stops and drops the download, then closes with RESULT_OK and no data.
	 */
	private void apriEdicola() {
		closeInterrupted();
		setResult(Activity.RESULT_OK, null);
		finish();
	}
	
	/**
	 * Clearing the static field makes the next launch create a new Downloader.
	 */
	private void closeInterrupted() {
		if (downloader != null) {
			downloader.destroyDownloader();
			downloader = null;
		}
	}
	
	/**
	 * Can be called from any thread because the dialog is built on the UI thread. It cannot be
	 * cancelled, and OK leaves the activity.
	 */
	public void alertErrore(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Flipper.this);
				builder.setTitle(R.string.app_name)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								apriEdicola();
							}
						});
				builder.create().show();
			}
		});
	}
	
	/**
	 * Stays null until sqlCompleted has set it.
	 */
	public String getAbsoluteLocalPath() {
		return absoluteLocalPath;
	}
	
	/**
	 * First launch creates and starts the download and blocks the screen until the cover is ready.
	 * On recreation the listener is moved to the new activity, and the pager is built straight
	 * away unless the download is still loading.
	 */
	private void startDownloader() {
		// A null static downloader means a first launch or one that follows apriEdicola.
		boolean isNew = downloader == null;
		if (isNew) {
			downloader = new Downloader(getApplication(), newspaper, edition, issue, endpoint, deploy, timone);
			loading = true;
		}
		// The listener is replaced on every creation, so callbacks reach the current activity
		// rather than the one that started the download.
		downloader.setOnDownloadListener(new OnDownload() {
				
				@Override
				public void pdfCompleted(int progress, int maxProgress, Page page) {
				
				}
				
				@Override
				public void pageCompleted(int progress, int maxProgress, Page page) {
					nPageCompleted++;
				}
				
				@Override
				public void completed(Timone impostazioni, String message) {
				
				}
				
				// The loading overlay goes once the pager is built in sqlCompleted; this takes it
				// down too on an activity that gets here first.
				@Override
				public void coverCompleted(int progress, int maxProgress) {
					hideProgressBar();
				}
				
				@Override
				public void started(int progress, int maxProgress) {
					// Posted to the UI thread; the progress view is created only once, whichever
					// of this and initFlipper runs first.
					Flipper.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDownload == null && downloader != null) {
								progressDownload = ProgressDownload.start(Flipper.this, Flipper.downloader);
							}
						}
					});
				}
				
				@Override
				public void timoneError(String s) {
					
				}
				
				@Override
				public void timoneCompleted(Timone timoneLight) {
					// The downloaded timone replaces the one from the intent, so single-page
					// trimming is applied again.
					timone = timoneLight;
					if (singlePage > 0) {
						setSinglePageTimone();
					}
				}
				
				@Override
				public void sqlCompleted() {

					// Geometries are read from the issue's SQLite file on the callback's thread.
					// Pager construction is posted to the UI thread, and saveIssue continues on
					// the callback's thread.
					String path = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
					timone.setGeometries(SQLiteTimoneHelper.loadGeometry(path));
					
					absoluteLocalPath = timone.getPathFolderVersion(getApplicationContext());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading = false;
							hideProgressBar();
							initFlipper();
						}
					});
					saveIssue();
				}
				
				@Override
				public void thumbCompleted(int progress, int maxProgress, Page page) {
				}
			});
		// Three cases: a new download shows the blocking overlay; a recreation while still loading
		// shows it again; otherwise the finished data is shown at once.
		if (isNew) {
			downloader.start();
			showProgressBar();
		} else if (loading) {
			showProgressBar();
		} else {
				initFlipper();
		}
	}
	
	/**
	 * Analytics failures are ignored so the database step still runs. A stored issue with a
	 * different version has its old version folder deleted and its record updated. A missing issue
	 * is inserted only outside preview mode. A stored issue with the same version is left as it
	 * is.
	 */
	private void saveIssue() {
		try {
			CallAnalytics.Companion.getInstance(getApplicationContext())
					.callArchivioPEdizioneCompletaArchAnalytics(timone.getEdition().getCode(), timone.getIssue().getCode());
		} catch (Exception e) {
		
		}
		
		ConfigurationDB configurationDB = new ConfigurationDB(getApplicationContext());
		it.taldalor.models.edicola.Issue issue = configurationDB.getDownloadedIssue(timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode());
		
		// ELIMINO LE CARTELLE DELLE VERSIONI VECCHIE
		if (issue != null && !issue.getVersion().equals(timone.getVersion())) {
			String path = timone.getPathFolderTimone(getApplicationContext()) + issue.getVersion() + "/";
			File file = new File(path);
			FileUtility.INSTANCE.deleteFileOrFolder(file);
			// THE STORED ISSUE NOW POINTS AT THE NEW VERSION
			issue.setVersion(timone.getVersion());
			issue.setCoverLow(timone.getPathCoverLow(this));
			issue.setCoverHigh(timone.getPathCover(this));
			configurationDB.insertDownloadedIssue(issue);
		} else {
			if (issue == null) {
				if (isPreview) {
					// ISSUE IN PREVIEW MODE DON'T SAVE ON DATABASE
				} else {
					// SAVE ISSUE ON DATABASE
					issue = new it.taldalor.models.edicola.Issue();
					issue.setNewspaper(timone.getNewspaper().getCode());
					issue.setNewspaperDescription(timone.getNewspaper().getDescription());
					issue.setEdition(timone.getEdition().getCode());
					issue.setEditionDescription(timone.getEdition().getDescription());
					issue.setIssue(timone.getIssue().getCode());
					issue.setIssueDescription(timone.getIssue().getDescription());
					issue.setVersion(timone.getVersion());
					issue.setCoverLow(timone.getPathCoverLow(this));
					issue.setCoverHigh(timone.getPathCover(this));
					
					configurationDB.insertDownloadedIssue(issue);
				}
			}
		}
	}

	/**
	 * Converts a 1-based page into a pager item for the current orientation. In portrait page 5
	 * gives item 4. In landscape page 1 gives item 0, pages 2 and 3 give item 1, and pages 4 and 5
	 * give item 2.
	 */
	public static int getPositionFromRealPage(Context context, int pagina) {
		int position;
		position = pagina - 1;
		// in landscape each pager item shows two pages
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (position % 2 == 1) {
				position = position + 1;
			}
			position = position / 2;
		}
		return position;
	}

	/**
	 * dir is the new orientation. Into landscape, portrait item 4 (page 5) becomes item 2. Into
	 * portrait, landscape item 2 becomes item 3 (page 4). Any other value leaves the position
	 * unchanged.
	 */
	public static int convertPosition(int current_position, int dir) {
		int position;
		if (dir == Configuration.ORIENTATION_LANDSCAPE) {
			if (current_position % 2 == 1) {
				current_position = current_position + 1;
			}
			position = current_position / 2;
		} else if (dir == Configuration.ORIENTATION_PORTRAIT) {
			position = (current_position * 2) - 1;
		} else {
			position = current_position;
		}
		return position;
	}

	/**
	 * Takes a 1-based page and uses the same mapping as getPositionFromRealPage. In landscape page
	 * 3 becomes 2 and then item 1, while page 4 becomes item 2. Any other orientation uses the
	 * page number as the item.
	 */
	public void gotoRealPage(int page) {
		DSLog.INSTANCE.e(TAG, "gotoRealPage PAGE: " + page);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			page = page - 1;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (page % 2 == 1) {
				page = page - 1;
			}
			page = page / 2;
		}
		viewPagerFlipper.setCurrentItem(page, true);
	}

	/**
	 * State 0 is the pager's idle state. The scroll count is stored back into the intent extra, so
	 * it accumulates across calls. The current surface is reset and the stored read setting is
	 * applied to it again.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == 0) {
			count_pages = getIntent().getIntExtra("SCROLLED_PAGES", 0);
			count_pages++;
			getIntent().putExtra("SCROLLED_PAGES", count_pages);
			if (adapterFlipper.getCurrent_surface() != null) {
				adapterFlipper.getCurrent_surface().resetSurface();
				adapterFlipper.getCurrent_surface().setItemAssist(prefs.getNeedRead());
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	/**
	 * Schedules two analytics calls, 2 and 15 seconds after selection. Any earlier ones are
	 * cancelled first, so only a page that stays selected is reported. The value sent is the pager
	 * item plus one, which in landscape is not the real page.
	 */
	@Override
	public void onPageSelected(final int position) {
		setTextCurrentPage();
  		cancelRunnables();
		
		runnable2Sec = new Runnable() {
			@Override
			public void run() {
				CallAnalytics.Companion.getInstance(getApplicationContext()).callSfogliatoreAnalytics(timone.getEdition().getDescription(), timone.getIssue().getDescription(), Integer.toString(position + 1));
			}
		};
		runnable15Sec = new Runnable() {
			@Override
			public void run() {
				CallAnalytics.Companion.getInstance(getApplicationContext()).callSfogliatoreAIAnalytics(timone.getEdition().getDescription(), timone.getIssue().getDescription(), Integer.toString(position + 1));
			}
		};
		if(myHandler == null) {
			myHandler = new Handler();
		}
		myHandler.postDelayed(runnable2Sec, 2000);
		myHandler.postDelayed(runnable15Sec, 15000);
		
		if (adapterFlipper.getCurrent_surface() != null) {
			handleTopBarButton(position);
		}
	}

	/**
	 * The null checks matter before any page has been selected, when both runnables are still
	 * unset.
	 */
	private void cancelRunnables() {
		if (runnable2Sec != null) {
			myHandler.removeCallbacks(runnable2Sec);
		}
		if (runnable15Sec != null) {
			myHandler.removeCallbacks(runnable15Sec);
		}
	}

	/**
	 * Shows two-digit page numbers. Real position 4 gives "05", and in landscape, unless the
	 * adapter marks the item as a single page, "05 / 06".
	 */
	private void setTextCurrentPage() {
		int currentPage = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem());
		String page = String.format("%02d", (currentPage + 1));
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && !adapterFlipper.isSinglePage(currentPage, viewPagerFlipper.getCurrentItem())) {
			page += " / " + String.format("%02d", (currentPage + 2));
		}
		text_flipper.setText(page);
	}
	
	/**
	 * Syncs the read setting onto the new surface and marks the bookmark button when the current
	 * real page is bookmarked.
	 */
	private void handleTopBarButton(int position) {
		adapterFlipper.getCurrent_surface().setItemAssist(prefs.getNeedRead());
		if (FlipperBookmark.pageIsBookmark(bookmark, adapterFlipper.getRealPosition(position))) {
			findViewById(R.id.item_bookmark).setSelected(true);
		} else {
			findViewById(R.id.item_bookmark).setSelected(false);
		}
	}

	/**
	 * Pending analytics are always cleared. The download is interrupted only when the activity is
	 * really finishing, so a rotation keeps the static downloader running for the next instance.
	 */
	@Override
	protected void onDestroy() {
		cancelRunnables();
		myHandler.removeCallbacksAndMessages(null);
		if (isFinishing()) {
			if (downloader != null) {
				downloader.interrupt();
			}
			if (progressDownload != null) {
				progressDownload.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		apriEdicola();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putBoolean(ARG_LOADING, loading);
		outState.putParcelable(SfoglioKeyBundle.INTENT_EXTRA_ARG_TIMONE.getValue(), timone);
		outState.putInt("orientation", orientation);
		// The saved value is a pager item paired with the orientation, which lets onCreate convert
		// it when the screen rotates.
		outState.putInt("current_position", viewPagerFlipper.getCurrentItem());
		outState.putInt("count_pages", count_pages);
		outState.putInt("npagecompleted", nPageCompleted);
	}
	
	/**
	 * Every branch passes a 1-based page to gotoRealPage. The index result carries the page as a
	 * string, and a value that is not a number throws NumberFormatException from parseInt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 107:
					int pagina = data.getIntExtra("PAGE", -1);
					data.getIntExtra("ARTICLE_ID", -1);
					gotoRealPage(pagina);
					break;
				case 108:
					pagina = data.getIntExtra("selected_page", -1);
					gotoRealPage(pagina);
					break;
				case Index.REQUEST_CODE:
					pagina = Integer.parseInt(data.getStringExtra(Index.SELECTED_PAGE));
					gotoRealPage(pagina);
					break;
				default:
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Both overlay methods post to the UI thread, so download callbacks can call them.
	 * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the overlay is shown.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "action disabled");
				loadingView.setVisibility(View.VISIBLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
	}
	
	public void hideProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "action enabled");
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Thumbnail sheets send a 1-based page.
	 */
	@Override
	public void onClickCallBack(Integer page) {
		gotoRealPage(page);
	}
	
	/**
	 * The read toggle flips the stored preference only when a surface exists, but the button's
	 * selected state flips either way. The bookmark button toggles and then inverts its own
	 * selected state.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.item_archive) {
			showSavingOptionsPopup(view);
		} else if (id == R.id.item_search) {
			handleBottomSearch();
		} else if (id == R.id.item_read) {
			if (adapterFlipper.getCurrent_surface() != null) {
				adapterFlipper.getCurrent_surface().setItemAssist(!prefs.getNeedRead());
				prefs.setNeedRead(!prefs.getNeedRead());
			}
			if (findViewById(R.id.item_read).isSelected()) {
				view.setSelected(false);
			} else {
				view.setSelected(true);
			}
		} else if (id == R.id.item_bookmark) {
			handleBookmark(view);
			if (findViewById(R.id.item_bookmark).isSelected()) {
				view.setSelected(false);
			} else {
				view.setSelected(true);
			}
		}
	}

	/**
	 * Missing description or date become empty strings.
	 */
	public HashMap<String, String> getData() {
		String newspaper = "", date = "";
		HashMap<String, String> data = new HashMap<>();
		if (timone.getNewspaper().getDescription() != null) {
			newspaper = timone.getNewspaper().getDescription();
		}
		if (timone.getReference_dttm() != null) {
			date = Utility.convertDate(timone.getReference_dttm());
		}
		data.put("newspaper", newspaper);
		data.put("date", date);
		return data;
	}
	
	/**
	 * Searches inside the issue's SQLite file; a picked result comes back through clickItem.
	 */
	private void handleBottomSearch() {
		String path = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
		BottomSheetSearch.Companion.newInstance(path, timone.getIssue().getCode(), this).show(getSupportFragmentManager(), "BottomSheetSearch");
	}
	
	/**
	 * The searched key is set on the adapter before the jump, so the target page is shown with
	 * that key set.
	 */
	@Override
	public void clickItem(String searchedKey, int position) {
		adapterFlipper.setSearchedKey(searchedKey);
		gotoRealPage(position);
	}

	/**
	 * currentIssue receives the issue from the lookup started in onCreate, and becomes null on
	 * error.
	 */
	@Override
	public void onCompleted(Issue response) {
		this.currentIssue = response;
	}

	@Override
	public void onError(Object throwable) {
		this.currentIssue = null;
	}

	private void startSearching(String query) {
	}

}
