/*
 * Builds the main menu as one FrameLayout placed on the app root layout: a start button, a
 * settings button, a sliding rates panel with a name field, and a sliding levels panel holding a
 * horizontal strip of level items. Construction registers the screen for back presses and as
 * App.menuScreen, points the rates loader at the rates scroll view, and covers the menu with a
 * loading overlay while the scene renderer is not loaded. The level strip calls createGame on the
 * activity when it is built, scrolled or tapped, and the start button restarts that game and
 * releases the menu. Names typed into the field are filtered, cut to 20 characters and saved when
 * longer than two, otherwise an error appears after one second.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.App;
import app.ExitScreen;
import app.core.SceneRenderer;
import app.AppResources.DrawableResources;
import app.AppResources.StringResources;
import app.util.BitmapLoader;
import app.util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Главное меню
 */

public class MenuScreen implements App.Component
{
	/**
	 * Parent of every menu view; it is attached to the app root layout as the last step of init
	 * and detached in release.
	 */
	public FrameLayout rootLayout;

	/**
	 * Read from App when the screen is built; the strip gets level items 0 through this value and
	 * first scrolls to it.
	 */
	public int currentLevel = App.getLevelId();
	/**
	 * Bound for lock items: after the last level the strip adds a lock for each of the next two
	 * indexes that stays below this value.
	 */
	public int maxLevel = 1000000;

	public SettingsButton settingsButton;
	public StartButton startButton;
	public RatesPanel ratesPanel;
	public LevelsPanel levelsPanel;
	public EditText inputField;
	/**
	 * Non-null while an overlay is tracked; showLoading and LoadingOverlay check it to avoid a
	 * second overlay, and dismiss clears it on the UI thread.
	 */
	LoadingOverlay loadingOverlay;

	public MenuScreen()
	{
		init();
	}

	private void init()
	{
		Log.d("TMP", "menu");

		App.releaseListeners();
		App.getBackListeners().add(this);
		// Set before the loading overlay shows, so the end of loading finds this menu to hide it.
		App.menuScreen = this;

		rootLayout = new FrameLayout(App.getActivity());

			// Built outside the try, so the start button exists even when a later bitmap load runs
			// out of memory.
			addStartButton();

			try
			{
				// Order matters: LevelsPanel sizes itself from the bounds of the settings and
				// start buttons, so both must exist before it is built.
				addSettingsButton();
				addRatesPanel();
				addLevelsPanel();
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		
		App.showScore();
		App.getErrorReporter().sendScreen("menu");

		if(ratesPanel != null)
		{
			// Each child added to the rates scroll view restores the panel's position index from
			// the "ratesTarget" pref and hides the keyboard.
			ratesPanel.scrollView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
			{
				@Override public void onChildViewAdded(View parent, View child)
				{
					ratesPanel.selectedIndex = Prefs.getInt("ratesTarget", App.getActivity());
					hideKeyboard();
				}
				@Override public void onChildViewRemoved(View parent, View child) {}
			});
			App.getRatesLoader().start(ratesPanel.scrollView);
		}

		// The overlay is requested only while the scene is still loading; hideLoading removes it
		// later.
		if(!SceneRenderer.isLoaded()) showLoading();

		App.getRootLayout().addView(rootLayout);
	}

	@Override public void handleBack()
	{
		new ExitScreen();
	}

	/**
	 * Detaches the view, unregisters from screens and panels, clears App.menuScreen and removes
	 * any overlay still shown.
	 */
	@Override public void release()
	{
		// Detaching rootLayout also removes the settings overlay that SettingsButton added to it.
		App.getRootLayout().removeView(rootLayout);
		App.getBackListeners().remove(this);

		rootLayout.setOnTouchListener(null);
		// Both panels were added to the overlay list in their own constructors.
		App.getOverlays().remove(levelsPanel);
		App.getOverlays().remove(ratesPanel);

		App.menuScreen = null;

		if(loadingOverlay != null) loadingOverlay.dismiss();
	}

	/**
	 * Semi-transparent full-screen layer with a label, a spinner and a banner ad; the menu is made
	 * invisible while it shows.
	 */
	class LoadingOverlay
	{
		RelativeLayout overlay;

		public LoadingOverlay()
		{
			// If an overlay is already tracked, the constructor returns with overlay still null,
			// so this object adds no views.
			if(loadingOverlay != null)
			{
				Log.d("Loading", "skip");
				return;
			}
			Log.d("Loading", "add");
			rootLayout.setVisibility(View.INVISIBLE);

			overlay = new RelativeLayout(App.getActivity());
			overlay.setBackgroundColor(Color.parseColor("#99000000"));
			// Consumes every touch, so nothing below the overlay reacts while loading.
			overlay.setOnTouchListener(new View.OnTouchListener()
			{
				@Override public boolean onTouch(View v, MotionEvent event) { return true; }
			});
			App.getRootLayout().addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout content = new LinearLayout(App.getActivity());
			content.setGravity(Gravity.CENTER);
			content.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			overlay.addView(content, layoutParams);
			
			EmbossTextView textView = new EmbossTextView(App.getActivity());
			textView.setText(App.getActivity().getString(StringResources.loadingText));
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			// The label spans the screen width and a tenth of its height; the spinner is a square
			// of a tenth of the height.
			content.addView(textView, App.getScreenWidth(), App.getScreenHeight() / 10);

			content.addView(new ProgressBar(App.getActivity()), App.getScreenHeight() / 10, App.getScreenHeight() / 10);

			AdView adView = new AdView(App.getActivity());
			adView.setAdUnitId(App.adUnitId);
			adView.setAdSize(AdSize.e);
			// The banner sits at the bottom centre.
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			overlay.addView(adView, bannerParams);
			adView.loadAd(new AdRequest.Builder().build());
		}

		/**
		 * Work is posted to the UI thread, so any thread may call this; clearing the field lets
		 * showLoading build a new overlay later.
		 */
		void dismiss()
		{
			App.getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					Log.d("Loading", "remove");
					App.getRootLayout().removeView(overlay);

					loadingOverlay = null;
					rootLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * The early return is a quick unlocked check; the check is repeated inside the lock on the UI
	 * thread before the overlay is built.
	 */
	public void showLoading()
	{
		if(loadingOverlay != null) return;
		
		App.getActivity().runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				synchronized(MenuScreen.this)
				{
					// A scene that finished loading before this ran has already asked to hide.
					if(loadingOverlay != null || SceneRenderer.isLoaded()) return;
					loadingOverlay = new LoadingOverlay();
				}
			}
		});
	}

	/**
	 * Locks the same monitor as showLoading's runnable, so a hide cannot interleave with overlay
	 * creation; the field is cleared only once the posted dismiss runs.
	 */
	public void hideLoading()
	{
		synchronized(this)
		{
			if(loadingOverlay != null) loadingOverlay.dismiss();
		}
	}

	/**
	 * Both colours, alpha 0x99, are passed to every BaseButton built in this file.
	 */
	public static int accentColor = Color.parseColor("#99ff00ba");
	public static int dimColor = Color.parseColor("#99e4ff00");

	/**
	 * Two-position panel: bounds[1] on screen, bounds[0] above it; LevelButton toggles
	 * selectedIndex between them and stores it under "levelsTarget".
	 */
	public class LevelsPanel extends BasePanel
	{
		public LevelScroll levelScroll;
		/**
		 * Field initializers run after super(), so view already holds the FrameLayout passed to
		 * the base constructor.
		 */
		public FrameLayout container = view;
		public LevelButton levelButton;

		public LevelsPanel()
		{
			super(new FrameLayout(App.getActivity()));

			final int menuWidth;
			final int menuHeight;

			// Portrait uses the full width and the height between the settings-button row and the
			// start button; landscape leaves room for four settings-button widths and uses the
			// height down to the start button.
			if(App.getScreenHeight() > App.getScreenWidth())
			{
				menuWidth = App.getScreenWidth();
				menuHeight = startButton.bounds[0].top - settingsButton.bounds[0].height;
			}
			else
			{
				menuWidth = App.getScreenWidth() - settingsButton.bounds[0].width * 4;
				menuHeight = startButton.bounds[0].top;
			}
			final int buttonHeight = settingsButton.bounds[0].height;
			final int freeHeight = menuHeight - buttonHeight;
			// Item width is the smaller of 90 % of the free height and a 5.5th of the menu width,
			// and the strip is 1.2 items high. For freeHeight 300 and menuWidth 1100: itemWidth =
			// min(270, 200) = 200, stripHeight = 240, panel width 1100.
			final int stripHeight = (int)(1.2f * (int)Math.min(freeHeight * .9f, menuWidth / 5.5f));

			final int itemWidth = (int)Math.min(freeHeight * .9f, menuWidth / 5.5f);
			// Two settings-button widths, used as the level button's width.
			final int padding = 2 * settingsButton.bounds[0].width;
			final int panelHeight = buttonHeight + stripHeight;
			final int topMargin;
			if(App.getScreenHeight() > App.getScreenWidth())
			{
				// Centres the panel in its free height; portrait adds the settings-button row on
				// top. Landscape example: menuHeight 500, panelHeight 300 gives topMargin 100.
				topMargin = settingsButton.bounds[0].height + (menuHeight - panelHeight) / 2;
			}
			else topMargin = (menuHeight - panelHeight) / 2;
			// Centres the 5.5-item panel: screen width 1200 and itemWidth 200 give (1200 − 1100) /
			// 2 = 50.
			final int leftMargin = (App.getScreenWidth() - (int)(itemWidth * 5.5f)) / 2;

			// [0] — панель спрятана за верхним краем, [1] — панель на экране
			bounds = new Bounds[2];
			bounds[1] = new Bounds((int)(itemWidth * 5.5f), panelHeight, topMargin, leftMargin);
			// The hidden top is minus the strip height (1.2·itemWidth), and the level button sits
			// at stripHeight inside the panel, so only the button row stays on screen.
			bounds[0] = new Bounds((int)(itemWidth * 5.5f), panelHeight, -(int)(1.2f * itemWidth), leftMargin);

			stepSize = panelHeight / 30;
			// Indexes bounds, so it must be 0 or 1; LevelButton only ever writes those two values.
			selectedIndex = Prefs.getInt("levelsTarget", App.getActivity());
			setBounds(bounds[selectedIndex]);

			ImageView background = new ImageView(App.getActivity());
			// The bitmap is decoded at most 500×100 and stretched by FIT_XY to the panel width and
			// strip height.
			background.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), DrawableResources.frame2, Math.min((int)(itemWidth * 5.5f), 500), Math.min(panelHeight, 100), 0));
			background.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(background, (int)(itemWidth * 5.5f), (int)(1.2f * itemWidth));

			try
			{
				// Five items wide with a quarter-item margin on each side of the 5.5-item panel, a
				// tenth of an item below its top.
				levelScroll = new LevelScroll((int)(itemWidth * 5f), itemWidth, (int)(itemWidth * .25f), itemWidth / 10);
				// The level button is centred horizontally and sits directly below the strip.
				levelButton = new LevelButton(new Bounds(padding, buttonHeight, stripHeight, ((int)(itemWidth * 5.5f) - padding) / 2), DrawableResources.button_1_fon, DrawableResources.button_1_decor, App.getActivity().getString(StringResources.level));
				container.addView(levelButton.view, levelButton.layoutParams);
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}

			App.getOverlays().add(this);
		}

		@Override public void onOpen() {}

		/**
		 * Strip of square items itemWidth wide, where the scroll offset in item widths chooses
		 * which level's game is created.
		 */
		public class LevelScroll extends HorizontalScrollView
		{
			/**
			 * ScrollItem adds itself in its constructor, so the list order is levels
			 * 0..currentLevel followed by lock items; updateAlphas relies on this.
			 */
			List<ScrollItem> items = new ArrayList<ScrollItem>();
			public float itemWidth;
			private int width;
			private LinearLayout layout;

			@SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"}) @SuppressWarnings("deprecation")
			LevelScroll(int width, final int itemWidth, int left, int top)
			{
				super(App.getActivity());

				// Kept as a float so scroll offsets divide into fractional item positions.
				this.itemWidth = itemWidth;
				this.width = width;
				container.addView(this);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.width, itemWidth);
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;
				setLayoutParams(layoutParams);
	
				layout = new LinearLayout(App.getActivity());
				addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

				// Blank spacer two items wide: with five visible slots, scrollX = level·itemWidth
				// puts that level in the middle slot; level 3 starts at 5·itemWidth and, scrolled
				// by 3·itemWidth, sits at 2·itemWidth.
				TextView item0 = new TextView(App.getActivity());
				layout.addView(item0, new LinearLayout.LayoutParams((int)(2 * itemWidth), (int)(itemWidth)));
				
				// One item per unlocked level; currentLevel 4 gives five items.
				for(int level = 0; level <= currentLevel; level++) new LevelItem(level);
				
				// Two trailing slots: a lock while the index stays below maxLevel, otherwise a
				// blank spacer that is not added to items.
				for(int i = 0; i < 2; i++) if(currentLevel + i < maxLevel) new LockedItem();
				else layout.addView(new TextView(App.getActivity()), new LinearLayout.LayoutParams((int)(itemWidth), (int)(itemWidth)));

				// A game for the current level is created at once, before any scrolling.
				App.getActivity().createGame(currentLevel);

				// Scrolling needs a measured layout, so it waits for the first global layout; the
				// listener removes itself so it runs once, using the older method name before
				// Jelly Bean.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressLint("NewApi")
					@Override public void onGlobalLayout()
					{
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						else
						{
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						scrollTo((int)(currentLevel * itemWidth), 0);
						updateAlphas();
					}
				});
			}

			@SuppressLint("NewApi")
			private void updateAlphas()
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					for(int i = 0; i < items.size(); i++) items.get(i).view.setAlpha(1f - Math.max(0, Math.abs(getScrollX() / itemWidth - i) / 3));
				}
			}

			/**
			 * Content is currentLevel + 5 items wide against a five-item viewport, so scrollX
			 * stays within currentLevel·itemWidth; scrollX 650 with itemWidth 200 creates the game
			 * for level 3.
			 */
			@Override public void onOverScrolled(int scrollX, int scrollY, boolean clamped_x, boolean clamped_y)
			{
				super.onOverScrolled(scrollX, scrollY, clamped_x, clamped_y);
				updateAlphas();
				App.getActivity().createGame((int)(scrollX / itemWidth));
			}

			class ScrollItem
			{
				View view;
				public ScrollItem() { items.add(this); }
			}

			class LevelItem extends ScrollItem
			{
				int levelIndex;

				public LevelItem(int level)
				{
					levelIndex = level;
					final EmbossTextView levelLabel = new EmbossTextView(App.getActivity());
					view = levelLabel;
					levelLabel.setText(String.valueOf(level + 1));

					// The current level stays green; other levels are coloured by r = score /
					// bonusesCount, with red = (3 − 3r)·256 and green = (3r − 2)·256, each clamped
					// to 0..255.
					int color = Color.GREEN;
					if(level != currentLevel)
					{
						int bonusesCount = Prefs.getInt("bonusesCount_" + level, App.getActivity());
						int levelScore = Prefs.getInt("level_" + level, App.getActivity());

						// A bonus count of 0 keeps the default green and avoids dividing by zero.
						// Example r = 0.8: red 153, green 102, giving "#ff996600"; r = 0.5 gives
						// pure red.
						if(bonusesCount != 0)
						{
							int red = Math.max(0, Math.min(255, (int)((3 - 1f * levelScore / bonusesCount * 3f) * 256)));
							int green = Math.min(255, Math.max(0, (int)((1f * levelScore / bonusesCount * 3f - 2) * 256)));
							String redText = Integer.toHexString(red);
							// Each channel is padded to exactly two hex digits, so the string
							// stays in #AARRGGBB form for parseColor.
							if(redText.length() < 2) redText = "0" + redText;
							if(redText.length() > 2) redText = "ff";
							String greenText = Integer.toHexString(green);
							if(greenText.length() < 2) greenText = "0" + greenText;
							if(greenText.length() > 2) greenText = "ff";
							String hex = "#ff" + redText + greenText + "00";
							Log.d("TMP", hex);
							color = Color.parseColor(hex);
						}
					}
					levelLabel.setTextColor(color);

					levelLabel.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(itemWidth), (int)(itemWidth));
					levelLabel.setBackgroundResource(DrawableResources.levels_separator);
					layout.addView(levelLabel, layoutParams);

					levelLabel.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							// A tap moves this level to the middle slot, creates its game and
							// refreshes the fades.
							scrollTo((int)(levelIndex * itemWidth), 0);
							App.getActivity().createGame(levelIndex);
							updateAlphas();
						}
					});
				}
			}

			class LockedItem extends ScrollItem
			{
				/**
				 * The lock image becomes the item's view, so updateAlphas fades the image, not its
				 * frame.
				 */
				public LockedItem()
				{
					FrameLayout frame = new FrameLayout(App.getActivity());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(itemWidth), (int)(itemWidth));
					layout.addView(frame, layoutParams);
					ImageView image = new ImageView(App.getActivity());
					view = image;
					image.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), DrawableResources.zamok, (int)(itemWidth), (int)(itemWidth), 0));
					frame.addView(image);
				}
			}
		}

		public class LevelButton extends BaseButton
		{
			public LevelButton(Bounds bounds, int backgroundRes, int decorRes, String title)
			{
				super(bounds, backgroundRes, decorRes, title, null, Color.WHITE, App.getActivity(), accentColor, dimColor);
			}

			@Override public void onClick()
			{
				// Toggles between the hidden (0) and shown (1) positions and persists the choice
				// before calling onOpen.
				LevelsPanel.this.selectedIndex = (LevelsPanel.this.selectedIndex + 1) % 2;
				Prefs.setInt("levelsTarget", App.getActivity(), LevelsPanel.this.selectedIndex);
				LevelsPanel.this.onOpen();
			}
		}
	}

	/**
	 * Three positions share one size and differ in top: half the screen height (1), 94 % down (0),
	 * and the bottom edge (2).
	 */
	@SuppressLint("RtlHardcoded") public class RatesPanel extends BasePanel
	{
		public ScrollView scrollView;
		FrameLayout container = view;
		RatesButton ratesButton;
		NameInput nameInput;

		class NameInput
		{
			ShadowTextView label;
			@SuppressLint("RtlHardcoded") public NameInput()
			{
				// One row 80 % of the panel wide and 10 % high, 17 % down: the label fills its
				// left half and the field its right half.
				int width = (int)(bounds[0].width * .8f);
				int height = (int)(bounds[0].height * .1f);
				int top = (int)(bounds[0].height * .17f);
				int left = (int)(bounds[0].width * .1f);
				label = new ShadowTextView(App.getActivity());
				String text = App.getActivity().getString(StringResources.enterName) + ":";
				label.setText(text);
				label.setGravity(Gravity.CENTER);
				label.setTextColor(Color.YELLOW);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 2, height);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.topMargin = top;
				params.leftMargin = left;
				container.addView(label, params);

				// Stored in the menu's field so hideKeyboard and inputWatcher reach it.
				inputField = new EditText(App.getActivity());
				inputField.setBackgroundColor(Color.TRANSPARENT);
				inputField.setGravity(Gravity.CENTER);
				inputField.setTextColor(Color.BLACK);
				inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, bounds[0].height * .07f);

				// Поле ввода имени кладётся поверх PNG-рамки

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, height);
				lp.topMargin = top;
				lp.leftMargin = left + width / 2;
				lp.gravity = Gravity.TOP | Gravity.LEFT;

				ImageView imageView = new ImageView(App.getActivity());
				imageView.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), DrawableResources.frame1, width / 2, height, 0));
				// The frame is added before the field with the same params, so the field draws
				// over it.
				container.addView(imageView, lp);

				container.addView(inputField, lp);

				inputField.setHint(StringResources.enterName);
				inputField.setHintTextColor(Color.GRAY);
				inputField.setSingleLine();
				inputField.setTextColor(Color.WHITE);

				inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

				inputField.setPadding(0, 0, 0, 0);

				// A stored login is restored only when longer than two characters, the same
				// minimum scheduleError needs to save one.
				String login = App.getLoginPref();
				if(login != null)
					if(login.length() > 2) inputField.setText(login);

				// inputWatcher is a field of the outer menu, already initialised before init runs.
				inputField.addTextChangedListener(inputWatcher);
				inputField.setOnKeyListener(new View.OnKeyListener()
				{
					@Override public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// Enter reloads the rates; returning false lets the key go on to normal
						// handling.
						if(keyCode == KeyEvent.KEYCODE_ENTER)
							App.getRatesLoader().start(ratesPanel.scrollView);
						return false;
					}
				});
			}
		}

		@SuppressLint("RtlHardcoded")
		public RatesPanel()
		{
			super(new FrameLayout(App.getActivity()));
			bounds = new Bounds[3];

			bounds[1] = new Bounds((int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f), (int)(App.getScreenHeight() * .5f), (int)(App.getScreenHeight() *.5), (App.getScreenWidth() / 2) - (int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f / 2));
			bounds[0] = new Bounds((int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f), (int)(App.getScreenHeight() * .5f), (int)(App.getScreenHeight() *.94), (App.getScreenWidth() / 2) - (int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f / 2));
			bounds[2] = new Bounds((int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f), (int)(App.getScreenHeight() * .5f), App.getScreenHeight(), (App.getScreenWidth() / 2) - (int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f / 2));
			// Starts at index 2, below the screen; the first RatesButton click moves it to 1.
			selectedIndex = 2;
			setBounds(bounds[selectedIndex]);

			ImageView imageView = new ImageView(App.getActivity());
			// Decoded at most 512 per side and stretched to the panel size by FIT_XY.
			imageView.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), DrawableResources.rates_fon, Math.min(512, bounds[0].width), Math.min(512, bounds[0].height), 0));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);

			ratesButton = new RatesButton();
			container.addView(ratesButton.view, ratesButton.layoutParams);

			stepSize = bounds[0].height / 30;

			// The frame covers 96 % × 70 % from 28 % down; the scroll view sits inside it, inset
			// by 2 % of the width on each side and 4 % at the top.
			final int width = (int) (bounds[0].width * .96f);
			final int height = (int) (bounds[0].height * .7f);
			final int top = (int) (bounds[0].height * .28f);
			final int left = (int) (bounds[0].width * .02f);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			lp.topMargin = top;
			lp.leftMargin = left;
			lp.gravity = Gravity.TOP | Gravity.LEFT;

			ImageView frame = new ImageView(App.getActivity());
			frame.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), DrawableResources.frame1, Math.min(512, bounds[0].width), Math.min(512, bounds[0].height), 0));
			frame.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(frame, lp);

			final int width2 = (int) (bounds[0].width * .92f);
			final int height2 = (int) (bounds[0].height * .64f);
			final int top2 = (int) (bounds[0].height * .32f);
			final int left2 = (int) (bounds[0].width * .04f);

			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(width2, height2);
			lp2.topMargin = top2;
			lp2.leftMargin = left2;
			lp2.gravity = Gravity.TOP | Gravity.LEFT;

			scrollView = new ScrollView(App.getActivity());
			container.addView(scrollView, lp2);

			// Registered before NameInput is built; release removes it again.
			App.getOverlays().add(this);

			nameInput = new NameInput();
		}

		class RatesButton extends BaseButton
		{
			public RatesButton()
			{
				// Half the panel wide, an eighth of 48 % of the screen height tall, an eighth of
				// its own height from the top, centred. On 1080×1920: 486 wide, 115 tall, top 14,
				// left 243.
				super(new Bounds((int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f) / 2, (int)(App.getScreenHeight() * .48f) / 8, ((int)(App.getScreenHeight() * .48f) / 8) / 8, ((int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f) - (int)(Math.min(App.getScreenWidth(), App.getScreenHeight()) * .9f) / 2) / 2), DrawableResources.button_1_fon, DrawableResources.button_1_decor, App.getActivity().getString(StringResources.gameRates), null, Color.WHITE, App.getActivity(), accentColor, dimColor);
			}

			@Override public void onClick()
			{
				// Alternates between 0 and 1 (2 goes to 1) and persists it, which the scroll-view
				// listener reads back.
				RatesPanel.this.selectedIndex = (RatesPanel.this.selectedIndex + 1) % 2;
				Prefs.setInt("ratesTarget", App.getActivity(), RatesPanel.this.selectedIndex);
			}
		}
	}

	/**
	 * The game was already created by the level strip, so this restarts it if present and then
	 * tears the menu down.
	 */
	public void startGame()
	{
		Log.d("Menu", "start");
		hideKeyboard();
		if(App.getGame() != null) App.getGame().restart();
		App.getErrorReporter().sendScreen("game. levelId:" + currentLevel);
		release();
	}

	public class StartButton extends BaseButton
	{
		public StartButton()
		{
			// Height 14 % of the screen height, width three times that, top at 34 % of the screen
			// height, centred horizontally.
			super(new Bounds((int)(App.getScreenHeight() * .14f) * 3, (int)(App.getScreenHeight() * .14f), (int)(App.getScreenHeight() * .34f), (int)(App.getScreenWidth() - App.getScreenHeight() * .14f * 3) / 2), DrawableResources.button_0_fon, DrawableResources.button_0_decor, App.getActivity().getString(StringResources.startButton), null, Color.WHITE, App.getActivity(), accentColor, dimColor);
		}

		@Override public void onClick()
		{
			startGame();
		}
	}

	public class SettingsButton extends BaseButton
	{
		public SettingsButton()
		{
			// A square a sixth of the shorter screen side at the top-left, with an icon and no
			// title.
			super(new Bounds(Math.min(App.getScreenWidth(), App.getScreenHeight()) / 6, Math.min(App.getScreenWidth(), App.getScreenHeight()) / 6, 0, 0), DrawableResources.button_1_fon, DrawableResources.button_1_decor, null, DrawableResources.settings, 0, App.getActivity(), accentColor, dimColor);
		}

		@Override public void onClick()
		{
			SettingsPanel panel = openSettings();
			// Adding the panel overlay to rootLayout means release removes it together with the
			// menu.
			rootLayout.addView(panel.overlay);
		}
	}

	public SettingsPanel openSettings()
	{
		SettingsPanel panel = new SettingsPanel();
		panel.show();
		panel.addVolumeBar();
		panel.addVersionLabel();
		return panel;
	}

	public void addStartButton()
	{
		startButton = new StartButton();
		rootLayout.addView(startButton.view);
	}

	public void addSettingsButton()
	{
		settingsButton = new SettingsButton();
		rootLayout.addView(settingsButton.view);
	}

	public void addRatesPanel()
	{
		ratesPanel = new RatesPanel();
		rootLayout.addView(ratesPanel.view, ratesPanel.layoutParams);
	}

	public void addLevelsPanel()
	{
		levelsPanel = new LevelsPanel();
		rootLayout.addView(levelsPanel.container, levelsPanel.layoutParams);
	}

	public void hideKeyboard()
	{
		// Does nothing when the name field was never built.
		if(inputField != null)
		{
			InputMethodManager imm = (InputMethodManager) App.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}
	}

	/**
	 * Pending delayed "too short" error; each edit interrupts and replaces it.
	 */
	public Thread nameCheckThread;

	TextWatcher inputWatcher = new TextWatcher()
	{
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		// Deletes every character absent from allowedStr, stepping i back so the character that
		// moved into position i is checked too: "a!b" becomes "ab". The result is cut to 20
		// characters.
		private String filter(String input)
		{
			boolean removed = false;

			String allowedStr = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0168\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			for(int i = 0; i < input.length(); i++)
			{
				String substring = input.substring(i, i + 1);
				if(!allowedStr.contains(substring))
				{
					input = input.substring(0, i) + input.substring(i + 1);
					i--;
					removed = true;
				}
			}
			final String result;
			if(input.length() > 20) // login max length
			{
				input = input.substring(0, 20);
				removed = true;
			}
			result = input;

			if(removed)
			{
				// When anything was removed, the field is rewritten on the UI thread with the
				// cursor placed at the end.
				App.getActivity().runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
						if(inputField == null) return;
						inputField.removeTextChangedListener(inputWatcher); // Убираем обработчик, чтоб небыло рекурсии
						inputField.setText(result);
						inputField.addTextChangedListener(inputWatcher);
						inputField.setSelection(result.length());
					}
				});
			}

			return input;
		}

		// A name longer than two characters is saved under "login" with no error; shorter names
		// start a thread that shows the error after one second unless a newer edit interrupts its
		// sleep first. Typing "ab" then "abc" within a second saves "abc" with no error.
		private void scheduleError(final String name)
		{
			if(nameCheckThread != null)
			{
				nameCheckThread.interrupt();
				nameCheckThread = null;
			}
			if(name.length() > 2)
			{
				Prefs.putString("login", App.getActivity(), name);
				return;
			}
			nameCheckThread = new Thread(new Runnable()
			{
				@Override public void run()
				{
					try
					{
						TimeUnit.SECONDS.sleep(1);
						App.getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (inputField == null) return;
								inputField.setError(App.getActivity().getString(StringResources.loginTooShort));
							}
						});
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
			nameCheckThread.start();
		}

		// Schedules on the filtered text, even before the posted rewrite updates the field.
		@Override public void afterTextChanged(Editable s)
		{
			scheduleError(filter(s.toString()));
		}
	};
}
