/*
 * Shows the detail screen for one map point: title, address, an optional distance, up to four
 * action buttons, an embedded Google map with a marker, and the point's HTML content in a WebView.
 * The constructor packs section id, map point and ad flag into the arguments bundle; onCreate
 * reads them back and builds the page once with formatHtml, which also takes the first image as
 * the header image that onCreateView then loads. onStart loads the page; when it finishes, photos
 * are requested from DataManager and each one returned is shown by a JavaScript fadeIn call, after
 * which iframes get tappable link overlays. Scroll events shrink the header and are forwarded to
 * the hosting MapsDetailClassicActivity. Taps on links in the page are routed to internal deep
 * links, a YouTube player or an external viewer.
 */
package com.obvizo.v2.fragments.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own deep-link failure listener, image listener for DataManager photo downloads, and
 * scroll callback for the ObservableScrollView set in onCreateView.
 */
public class MapsDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener,
		IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	static final String TAG = MapsDetailFragment.class.getSimpleName();

	/**
	 * Read from section settings in onCreate; when true, native views are right-aligned and the
	 * title, subtitle and text CSS use right alignment.
	 */
	private boolean mIsRtl = false;

	private WebView mWebView;
	private MapView mMapView;

	/**
	 * Required argument: later code dereferences it without null checks, so a missing "map" entry
	 * fails as soon as onCreate builds the HTML.
	 */
	private GBMaps mMapPoint;
	/**
	 * Built once in onCreate; onPageFinished strips photo URLs from it, so a later onStart reloads
	 * the stripped version.
	 */
	private String mHtmlContent;

	/**
	 * Pixel values written into the [PADDING*] CSS placeholders by formatHtml.
	 */
	private int mPaddingLeft = 8, mPaddingRight = 8, mPaddingBottom = 0;

	// Constants

	private static int FADE_IN_TIME = 100;

	/**
	 * Written into the [BORDER_WIDTH] placeholder as "1px".
	 */
	private static int BORDER_WIDTH = 1;

	private ImageView imageHeader;
	/**
	 * Set by formatHtml to the src of the first matched image tag; null or empty means the header
	 * container is hidden.
	 */
	private String mHeaderImageUrl = null;
	/**
	 * Starts true and is cleared by formatHtml when the content has no "<img", or by onCreateView
	 * when no URL was extracted. It decides header visibility, where the distance label goes, and
	 * whether onScroll resizes the header.
	 */
	private boolean hasHeaderImage = true;
	private ObservableScrollView scrollView;
	private RelativeLayout mImageContainer;

	/**
	 * Used as top padding for the content when there is no header image, so the text starts below
	 * the nav bar.
	 */
	private int mNavbarHeight;
	private int adviewHeight;
	/**
	 * Updated by the map's my-location listener set in onResume.
	 */
	protected Location userLocation;

	/**
	 * Guards the photo requests so they run once per load; set in onPageFinished and reset in
	 * onStop, so each restart requests them again.
	 */
	private boolean imagesRequested;

	/**
	 * Clamped in onCreate so a density that truncates to 0, such as 0.75, becomes 1.0.
	 */
	private float screenDensity;

	private boolean mHasAdView;

	/**
	 * Used to re-run handleIframes one second after each image is injected.
	 */
	private Handler mHandler = new Handler();
	private String urlYoutubeVideoToRecover;

	/**
	 * Key for every Settings lookup in this fragment.
	 */
	private String mSectionId;
	/**
	 * Header height in pixels from the dimension resource; onScroll shrinks the header against it.
	 */
	private float imageHeight = 1.0f;

	/**
	 * Kinds of action button; createButton gives each one an icon, a label and a click action.
	 */
	private enum ButtonType {
		TEL, MAIL, TRAVEL, WEBSITE;
	}

	public MapsDetailFragment() {
	}

	/**
	 * Stores everything in the arguments bundle because the framework can rebuild the fragment
	 * through the empty constructor and only the arguments survive; recoverBundle reads back these
	 * same keys.
	 */
	public MapsDetailFragment(String sectionId, GBMaps mapPoint, boolean hasAdView) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("hasAdView", hasAdView);
		bundle.putString("section_index", sectionId);
		bundle.putParcelable("map", mapPoint);

		setArguments(bundle);

	}

	/**
	 * Missing keys give hasAdView false and null section id and map point.
	 */
	protected void recoverBundle(Bundle arguments) {
		mHasAdView = arguments.getBoolean("hasAdView", false);
		mSectionId = arguments.getString("section_index");
		mMapPoint = arguments.getParcelable("map");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, since every setting below is looked up by mSectionId.
		recoverBundle(getArguments());

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		Resources res = getResources();
		mNavbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
		adviewHeight = res.getDimensionPixelSize(R.dimen.adview_height);
		screenDensity = getResources().getDisplayMetrics().density;
		// Example: density 0.75 truncates to 0, so 1.0 is used; 1.5 stays 1.5.
		screenDensity = (int) screenDensity == 0 ? 1.0f : screenDensity;
		imageHeight = getResources().getDimension(R.dimen.detail_header_height);

		// Also fills mHeaderImageUrl and may clear hasHeaderImage, which onCreateView reads, so
		// this must precede view creation.
		mHtmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(mHtmlContent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maps_location_detail_fragment, parent, false);

		scrollView = (ObservableScrollView) v.findViewById(R.id.scrollview);
		LinearLayout mapsRoot = (LinearLayout) v.findViewById(R.id.maps_detail_content);
		mImageContainer = (RelativeLayout) v.findViewById(R.id.maps_detail_image_container);
		// List background uses the section color with the configured opacity applied.
		mapsRoot.setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		scrollView.setOnScrollChangedCallback(this);
		Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

		// ///////////////
		// NORMAL FONT //
		// ///////////////

		// Title
		TextView title = (TextView) v.findViewById(R.id.maps_location_detail_title);
		title.setText(mMapPoint.getTitle());
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		int addressFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		int addressFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		Typeface addressTypeFace = DataManager.instance()
				.getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		// Address
		TextView address = (TextView) v.findViewById(R.id.maps_location_detail_address);
		address.setText(mMapPoint.getAddress());
		address.setTextColor(addressFontColor);
		address.setTextSize(addressFontSize);
		address.setTypeface(addressTypeFace);

		// Webview
		mWebView = (WebView) v.findViewById(R.id.maps_location_detail_web);
		// Consuming long clicks and disabling them stops the WebView's text selection and context
		// menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setLongClickable(false);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		imageHeader = (ImageView) v.findViewById(R.id.maps_detail_image);
		imageHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The URL comes from formatHtml in onCreate; without one, the header is treated as absent.
		if (mHeaderImageUrl != null && mHeaderImageUrl.length() != 0) {
			DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader, null);
		} else {
			hasHeaderImage = false;
		}

		// With no header, the image container is removed from layout and the content is pushed
		// down by the nav bar height.
		if (!hasHeaderImage) {
			mImageContainer.setVisibility(View.GONE);
			mapsRoot.setPadding(0, mNavbarHeight, 0, 0);
		}

		LinearLayout llButtonContainer = (LinearLayout) v.findViewById(R.id.maps_location_list_detail_button_container);
		addLocationButtons(llButtonContainer);
		mMapView = (MapView) v.findViewById(R.id.mapview);
		// MapView needs the fragment lifecycle forwarded to it. onCreate here, with onResume,
		// onPause, onDestroy and onLowMemory below, must stay paired.
		mMapView.onCreate(savedInstanceState);
		// With a header, the distance goes in a white label beside a separator; without one, it
		// goes in the address-styled label with an icon tinted to the address color.
		if (Utils.isStringValid(mMapPoint.getDistanceString())) {
			TextView mapKilometers;
			if (hasHeaderImage) {
				mapKilometers = (TextView) v.findViewById(R.id.maps_location_detail_km);
				mapKilometers.setTextColor(Color.WHITE);
				v.findViewById(R.id.maps_location_detail_km_separator).setVisibility(View.VISIBLE);
			} else {
				ImageView kmIcon = (ImageView) v.findViewById(R.id.maps_location_detail_km_icon);
				kmIcon.setColorFilter(addressFontColor);
				kmIcon.setVisibility(View.VISIBLE);
				mapKilometers = (TextView) v.findViewById(R.id.maps_location_detail_distance);
				mapKilometers.setTextColor(addressFontColor);
				mapKilometers.setTextSize(addressFontSize);
				mapKilometers.setTypeface(addressTypeFace);
			}
			mapKilometers.setVisibility(View.VISIBLE);
			mapKilometers.setText(mMapPoint.getDistanceString());
		}
		// RTL sections right-align the native title and address to match the right-aligned CSS.
		if (mIsRtl) {
			mapsRoot.setGravity(Gravity.RIGHT);
			title.setGravity(Gravity.RIGHT);
			address.setGravity(Gravity.RIGHT);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with mMapView.onCreate in onCreateView.
		mMapView.onDestroy();
	}

	@Override
	public void onPause() {
		// The map is paused before the fragment, the reverse of onResume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Lays buttons out two per row. With all four present, the rows are [TEL, TRAVEL] and
	 * [WEBSITE, MAIL]. Without a phone, TRAVEL and WEBSITE share the first row and MAIL goes alone
	 * in the second. The last row is always added, even when it is empty.
	 */
	private void addLocationButtons(LinearLayout llButtonContainer) {
		LinearLayout llButtonLine = createButtonLineContainer();

		if (Utils.isStringValid(mMapPoint.getPhoneNumber())) {
			llButtonLine.addView(createButton(ButtonType.TEL));
		}

		// The TRAVEL button appears only when neither coordinate's string form is empty or exactly
		// "0".
		final String latitude = String.valueOf(mMapPoint.getLatitude());
		final String longitude = String.valueOf(mMapPoint.getLongitude());

		if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0
				&& !latitude.equals("0") && !longitude.equals("0")) {
			llButtonLine.addView(createButton(ButtonType.TRAVEL));
		}

		// ligne HD deja pleine. On cree une autre ligne
		llButtonLine = checkAndManageFullLine(llButtonContainer, llButtonLine);

		if (Utils.isStringValid(mMapPoint.getWebsite())) {
			llButtonLine.addView(createButton(ButtonType.WEBSITE));
		}

		// ligne HD deja pleine. On cree une autre ligne
		llButtonLine = checkAndManageFullLine(llButtonContainer, llButtonLine);

		if (Utils.isStringValid(mMapPoint.getEmail())) {
			llButtonLine.addView(createButton(ButtonType.MAIL));
		}
		// enfin on ajoute la derniere ligne
		llButtonContainer.addView(llButtonLine);

	}

	/**
	 * The weight sum of 2 and each button's weight of 1 make every button half the row width, so a
	 * lone button still takes half a row.
	 */
	private LinearLayout createButtonLineContainer() {
		LinearLayout llButtonLine = new LinearLayout(getActivity());
		llButtonLine.setWeightSum(2f);
		llButtonLine.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = UiUtils.convertDpToPixel(7, getActivity());
		llButtonLine.setLayoutParams(params);
		return llButtonLine;
	}

	/**
	 * A row counts as full at two children; it is then attached to the container and a fresh empty
	 * row is returned, otherwise the same row comes back.
	 */
	private LinearLayout checkAndManageFullLine(LinearLayout llButtonContainer, LinearLayout llButtonLine) {
		if (llButtonLine.getChildCount() > 1) {
			llButtonContainer.addView(llButtonLine);

			llButtonLine = createButtonLineContainer();
		}
		return llButtonLine;
	}

	/**
	 * Builds a button styled by initButton and attaches a click action that reads the map point
	 * when tapped.
	 */
	private Button createButton(ButtonType buttonType) {
		Button button = new Button(getActivity());

		switch (buttonType) {
		case TEL:
			initButton(R.drawable.detail_button_ic_phone, button, mMapPoint.getPhoneNumber());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse(mMapPoint.getPhoneNumberUrl()));
					startActivity(callIntent);
				}
			});
			break;
		case TRAVEL:
			final String latitude = String.valueOf(mMapPoint.getLatitude());
			final String longitude = String.valueOf(mMapPoint.getLongitude());
			initButton(R.drawable.detail_button_ic_car, button, Languages.getEventInfostrip());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens directions with the point's coordinates as destination, built from the
					// same string forms tested in addLocationButtons.
					String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(intent);
				}
			});
			break;
		case WEBSITE:
			initButton(R.drawable.detail_map_btn_ic_website, button, Languages.getBrowseWebsite());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.doActionView(getActivity(), mMapPoint.getWebsite());
				}
			});
			break;
		case MAIL:
			initButton(R.drawable.detail_map_btn_ic_mail, button, Languages.getSendMail());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.sendMail(mMapPoint.getEmail(), MapsDetailFragment.this.getActivity());
				}
			});
			break;

		default:
			break;
		}
		return button;

	}

	/**
	 * The background is the blank template bitmap combined with the section's texture, or its
	 * color, through UiUtils. The width is 0 with weight 1 so the row's weight sum sets the size.
	 * The icon is tinted with the text color and given explicit bounds, which setCompoundDrawables
	 * needs in order to draw it.
	 */
	private void initButton(int ressource, Button btn, String text) {
		Resources res = getResources();
		int buttonbackgroundColor = Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionId);
		String buttonTextureUrl = Settings
				.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionId);
		Bitmap buttonTemplate = DataManager.instance().getBitmapFromResources(
				R.drawable.detail_map_btn_blank);
		Bitmap buttonTexture = DataManager.instance().getSettingsBitmap(buttonTextureUrl);
		Bitmap background = UiUtils.createTexturedOrColoredBitmap(buttonTemplate, buttonTexture, buttonbackgroundColor);
		btn.setBackgroundDrawable(new BitmapDrawable(res, background));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				res.getDimensionPixelSize(R.dimen.standard_button_height), 1);
		int margin = res.getDimensionPixelOffset(R.dimen.map_detail_buttons_margin);
		params.leftMargin = margin;
		params.rightMargin = margin;
		btn.setLayoutParams(params);

		int buttontextColor = Settings.getGbsettingsSectionDetailButtontextcolor(mSectionId);
		Bitmap drawable = DataManager.instance().getBitmapFromResources(ressource);
		Bitmap coloredDrawable = UiUtils.createColoredBitmap(drawable, buttontextColor);
		BitmapDrawable buttontextDrawable = new BitmapDrawable(res, coloredDrawable);
		int height = res.getDimensionPixelSize(R.dimen.map_detail_buttons_icon_height);
		int width = res.getDimensionPixelSize(R.dimen.map_detail_buttons_icon_width);
		buttontextDrawable.setBounds(0, 0, width, height);
		btn.setCompoundDrawables(buttontextDrawable, null, null, null);
		btn.setCompoundDrawablePadding(margin);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(12.0f);
		btn.setTextColor(buttontextColor);
		btn.setText(text);
	}

	/**
	 * The cast requires the host activity to be a MapsDetailClassicActivity.
	 */
	@Override
	public void onScroll(int l, int t) {

		((MapsDetailClassicActivity) getActivity()).onScroll(l, t);

		if (hasHeaderImage) {
			// Example: with imageHeight 200 and t 50, the container gets height 150 and top margin
			// 50, so it stays pinned at the visible top while shrinking. From t 200 on it is
			// hidden.
			if (t >= imageHeight) {
				mImageContainer.setVisibility(View.INVISIBLE);
			} else {
				mImageContainer.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageContainer
						.getLayoutParams();
				params.height = (int) (imageHeight - t);
				params.topMargin = t;
				mImageContainer.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onResume() {
		// The map is resumed before the fragment, paired with onPause.
		mMapView.onResume();

		// Gets to GoogleMap from the MapView and does initialization stuff
		GoogleMap detailMap = mMapView.getMap();
		// getMap may return null while the map is not ready; in that case nothing is placed and
		// only a warning is logged.
		if (detailMap != null) {
			detailMap.setMyLocationEnabled(false);
			detailMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location newLocation) {
					userLocation = newLocation;

				}
			});

			// Updates the location and zoom of the MapView

			float longitude = Float.valueOf(mMapPoint.getLongitude());
			float latitude = Float.valueOf(mMapPoint.getLatitude());
			String location = mMapPoint.getTitle();
			String adress = mMapPoint.getAddress();

			// Adds a marker titled with the name and address, opens its info window, and centers
			// the camera on the point at zoom 14. Because this runs on every resume, a marker is
			// added each time.
			LatLng POI = new LatLng(latitude, longitude);
			Marker marker = detailMap.addMarker(new MarkerOptions().position(POI).title(location)
					.snippet(adress));
			marker.showInfoWindow();
			detailMap.moveCamera(CameraUpdateFactory.newLatLngZoom(POI, 14));
		} else {
			GBLog.w(TAG, "Map is null");
		}

		super.onResume();
	}

	/**
	 * A null base URL means relative links in the content have no origin to resolve against.
	 */
	private void loadWV() {
		mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html", "UTF-8", null);
	}

	/**
	 * Sets up the WebView clients and reloads the page on every start, which re-triggers
	 * onPageFinished and, after onStop has reset the flag, the photo requests.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
		// WebView
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				List<GBItemPhoto> photos = mMapPoint.getImages();
				handleIframes(mWebView);
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						// Pattern.quote makes the URL match literally; removing it from
						// mHtmlContent keeps later reloads from fetching the remote image.
						mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
						// Each photo is requested at the screen width; the result arrives in
						// imageRetrieved keyed by the photo id.
						DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), MapsDetailFragment.this,
								screenSizePixels.x, 10);
					}
					imagesRequested = true;
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView webview, String url) {
				super.onLoadResource(webview, url);
				GBLog.d(TAG, " loading resource : " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.length() > 0) {
					try {
						boolean internalLinkLaunched = GBLinksManager.instance()
								.launchInternalLinkChecking(getActivity(), MapsDetailFragment.this, url,
										mSectionId, false);
						if (!internalLinkLaunched) {
							String youtubeId = getYoutubeVideoId(url);
							if (youtubeId != null) {
								startYoutubeStandAlonePlayer(youtubeId, url);
							} else {
								IntentUtils.doActionView(getActivity(), url);
							}
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}
				return true;
			}

		});
		// JavaScript is needed for the injected fadeIn and iframe-overlay scripts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		loadWV();
		if (Utils.hasHoneycomb_API11()) {
			// Software rendering is forced from API 11 upward.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Lets the next onStart request the photos again after its reload.
		imagesRequested = false;

	}

	/**
	 * Wraps the content, adds sizing attributes to image and iframe tags, then removes the first
	 * image that has a double-quoted src and keeps it as the header. It fills the raw template's
	 * placeholders from section settings and inserts the content last. Example: content
	 * <p>x</p><img src="a.jpg"> gives header URL a.jpg and leaves <div
	 * class="content"><p>x</p></div>.
	 */
	private String formatHtml() {
		GBLog.i(TAG, "formatHtml ");

		// CONTENT

		String contentHtml = "<div class=\"content\">" + mMapPoint.getContent() + "</div>";
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

		// If "<img" occurs but no double-quoted src matches, the header URL stays null and
		// onCreateView clears hasHeaderImage.
		if (contentHtml.contains("<img")) {
			String imgSrcRegex = "<img[^>]*src=\"([^\"]+)\"[^>]*>";
			Pattern p = Pattern.compile(imgSrcRegex);
			Matcher m = p.matcher(contentHtml);
			if (m.find()) {
				mHeaderImageUrl = m.group(1);
				contentHtml = contentHtml.replace(m.group(0), "");
				GBLog.d(TAG, "src found = " + m.group(1));
			} else {
				GBLog.d(TAG, "src not found");
			}

		} else {
			hasHeaderImage = false;
		}

		String mainHtml = DataManager.instance().getStringFromResources(R.raw.maps_detail);

		String customcss = Settings.getGbsettingsSectionsCustomcss(mSectionId);
		if (customcss != null) {
			// String.replace affects every closing style tag, so the custom CSS is appended after
			// each style block in the template.
			mainHtml = mainHtml.replace("</style>",
					"</style><style type=\"text/css\">" + customcss + "</style>");
		}
		// VIEWPORT
		mainHtml = mainHtml.replace("[VIEWPORT]",
				String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// MARGIN
		int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

		// PADDING
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		// Float concatenation writes this placeholder as "0.0px".
		float topPadding = 0;

		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), topPadding + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

		String font_face = "";

		// TITRE
		String TitleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int TitleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int TitleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		String TitleAlign = mIsRtl ? "right" : "left";
		String TitleCssFont = Utils.fontCss(TitleFontName, TitleFontSize, TitleFontColor, TitleAlign);
		String TitleFontFaceCss = Utils.fontFaceCss(TitleFontName, DataManager.instance()
				.getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		// SOUS TITRE
		String SubTitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int SubTitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int SubTitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String SubTitleAlign = mIsRtl ? "right" : "left";
		String SubTitleCssFont = Utils.fontCss(SubTitleFontName, SubTitleFontSize, SubTitleFontColor,
				SubTitleAlign);
		String SubTitleFontFaceCss = Utils.fontFaceCss(SubTitleFontName, DataManager.instance()
				.getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

		// TEXT
		String TextFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int TextFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		int TextFontSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
		String TextAlign = mIsRtl ? "right" : "left";
		String TextCssFont = Utils.fontCss(TextFontName, TextFontSize, TextFontColor, TextAlign);
		String TextFontFaceCss = Utils.fontFaceCss(TextFontName, DataManager.instance()
				.getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		// One @font-face block per text style, joined by newlines, fills [FONT-FACE].
		font_face = String.format("%s\n%s\n%s\n", TitleFontFaceCss, SubTitleFontFaceCss, TextFontFaceCss);

		mainHtml = mainHtml.replace("[FONT-FACE]", font_face);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), TitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), SubTitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), TextCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), TextFontSize + "px");

		// LINK
		int LinkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link color of 0 falls back to the subtitle color.
		if (LinkColor == 0) {
			LinkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(LinkColor));

		// Background
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"),
				UiUtils.colorForCss(Color.TRANSPARENT));

		// Border
		int borderColor = Settings.getGbsettingsSectionDetailBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mainHtml = mainHtml
				.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

		String separatorStyle = UiUtils.borderTypeForCss(Settings
				.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

		// CONTENT
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

		// Photo URLs are blanked across the whole page; those images appear only once
		// imageRetrieved loads their local copies.
		List<GBItemPhoto> photos = mMapPoint.getImages();
		if (photos != null) {
			for (GBItemPhoto p : photos) {
				mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
			}
		}

		return mainHtml;

	}

	/**
	 * Hides overlay links from earlier runs (class labonnette), then covers each iframe with an
	 * invisible, absolutely positioned div inside a link to the iframe's src. A tap on an iframe
	 * therefore reaches shouldOverrideUrlLoading. It is re-run after images load, since their
	 * arrival can move the iframes, and old overlays are hidden rather than removed.
	 */
	private void handleIframes(WebView webView) {
		String javascript = "javascript:"
				+ "var listLaBonnette = document.getElementsByClassName('labonnette');"
				+ "for (var i = 0, l = listLaBonnette.length; i < l; i++) {" + "   var labonnette = listLaBonnette[i];"
				+ "   labonnette.style.display = 'none';" + "}" + "var iframes = document.getElementsByTagName('iframe');"
				+ "for (var i = 0, l = iframes.length; i < l; i++) {" + "   var iframe = iframes[i],"
				+ "   a = document.createElement('a');" + "   a.setAttribute('href', iframe.src);"
				+ "   a.setAttribute('class', 'labonnette');" + "   d = document.createElement('div');"
				+ "   d.style.width = iframe.offsetWidth + 'px';" + "   d.style.height = iframe.offsetHeight + 'px';"
				+ "   d.style.top = iframe.offsetTop + 'px';" + "   d.style.left = iframe.offsetLeft + 'px';"
				+ "   d.style.position = 'absolute';" + "   d.style.opacity = '0';" + "   d.style.filter = 'alpha(opacity=0)';"
				+ "   d.style.background = 'black';" + "   a.appendChild(d);" + "   iframe.offsetParent.appendChild(a);"
				+ "}";
		webView.loadUrl(javascript);

	}

	@Override
	public void onDeepLinkingFailed(String url) {
		// A link that looked internal but could not be handled is opened externally instead.
		IntentUtils.doActionView(getActivity(), url);
	}

	@Override
	public void imageRetrieved(String uid, String imagePath) {
		GBLog.i(TAG, "Image retrieved " + imagePath);
		if (mWebView != null) {
			final String cssCmd = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);",
					uid, "file://" + imagePath, FADE_IN_TIME, -1);

			GBLog.d(TAG, "Load image in Webview : " + cssCmd);
			mWebView.loadUrl(cssCmd);
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handleIframes(mWebView);
			}
		}, 1000);

	}

	/**
	 * Records the link in the arguments under "youtubeUrlRecover" before launching the player. The
	 * result goes to the activity under request code 101; when no app can handle the intent, an
	 * error dialog with code 102 is shown instead.
	 */
	private void startYoutubeStandAlonePlayer(String video, String url) {
		if (video != null && video.length() != 0) {
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity()
					.getString(R.string.google_api_key), video);

			if (intent != null) {
				urlYoutubeVideoToRecover = url;
				getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);
				if (canResolveIntent(intent)) {
					Utils.stopMediaPlayer();
					getActivity().startActivityForResult(intent, 101);
				} else {
					// Could not resolve the intent - must need to install or
					// update the YouTube API service.
					YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
				}
			}
		}
	}

	/**
	 * True only when at least one activity can handle the intent.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * Returns the value of the query parameter matched by the regex, up to the next ? or &, or
	 * null when it is absent. For example, "…=abc123&t=5" gives "abc123".
	 */
	private String getYoutubeVideoId(String url) {

		String youtubeId = null;

		String videoIdDiffuseurRegex = "goodbarberyoutube=([^?&]+)";
		Pattern p = Pattern.compile(videoIdDiffuseurRegex);
		Matcher m = p.matcher(url);

		if (m.find()) {
			youtubeId = m.group(1);

		}

		return youtubeId;
	}

}
