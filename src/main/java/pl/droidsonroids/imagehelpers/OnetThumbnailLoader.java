/*
 * Feeds Universal Image Loader with image streams. File URIs are URL-decoded before they are read,
 * and any scheme the base downloader does not handle is treated as a thumbnail request sent
 * through the app's API client, with API and authorisation errors turned into IOExceptions that
 * the loader counts as failed loads. init creates one instance and getInstance returns it; its
 * failedIds map, filled on N4 errors, lets displayThumbnail show the placeholder without a
 * request. Static helpers build file-list icons and clear the loader's caches.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.openintents.filemanager.files.FileHolder;
import org.openintents.filemanager.util.FileUtils;
import org.openintents.filemanager.util.MimeTypes;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.DyskApiClient;
import pl.privozo.dysk.api.RequestHeaders;
import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.StatusResponseHandler;
import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.data.common.ThumbnailType;
import pl.privozo.dysk.api.exception.ApiException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;

public final class OnetThumbnailLoader extends BaseImageDownloader {

    /**
     * This stays null until init runs, and getInstance returns it without a check. A second init
     * replaces it, along with its failedIds.
     */
    private static OnetThumbnailLoader instance;

    public static final DisplayImageOptions thumbnailOptions, fileIconOptions;

    static {
        DisplayImageOptions.Builder thumbnailBuilder = new DisplayImageOptions.Builder();
        thumbnailBuilder.cacheInMemory(true);
        thumbnailBuilder.cacheOnDisk(true);
        thumbnailBuilder.showImageOnFail(R.drawable.bitmapa_selector);
        // These flags fade in only network loads, so images from the disk or memory cache appear
        // at once.
        thumbnailBuilder.displayer(new FadeInBitmapDisplayer(300, true, false, false));
        thumbnailOptions = thumbnailBuilder.build();
        // Differs from the thumbnail options only in the loading image and in fading in from
        // every source.
        DisplayImageOptions.Builder fileIconBuilder = new DisplayImageOptions.Builder();
        fileIconBuilder.cacheInMemory(true);
        fileIconBuilder.cacheOnDisk(true);
        fileIconBuilder.showImageOnFail(R.drawable.bitmapa_selector);
        fileIconBuilder.showImageOnLoading(R.color.default_background);
        fileIconBuilder.displayer(new FadeInBitmapDisplayer(300));
        fileIconOptions = fileIconBuilder.build();
    }

	/**
	 * Starts one hour (3,600,000 ms) before construction, on the elapsedRealtime clock, which
	 * counts from boot and includes sleep.
	 */
	public long lastRefreshTime = SystemClock.elapsedRealtime() - 3600000L;
	// ids of files whose thumbnails are unavailable, with the time of failure
	public final ConcurrentHashMap<String, Long> failedIds = new ConcurrentHashMap<String, Long>(10);

	private OnetThumbnailLoader(OnetDiscApplication application) {
		super(application);
	}

	public static void init(OnetDiscApplication application) {
		instance = new OnetThumbnailLoader(application);
	}

	public static OnetThumbnailLoader getInstance() {
		return instance;
	}

    @Override
    protected InputStream getStreamFromFile(String url, Object extra) throws IOException {
        // Uri.fromFile in loadFileIcon percent-encodes the path, so "a b.jpg" becomes "a%20b.jpg",
        // and decoding restores the real name. URLDecoder also turns a literal '+' into a space.
        return super.getStreamFromFile(URLDecoder.decode(url, "UTF-8"), extra);
    }

    /**
     * Downloads thumbnail for URI whose scheme specific part is file id and fragment is thumbnail type.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String uriString, Object extra) throws IOException {
        // The scheme-specific part is the file id, and the fragment must name a ThumbnailType
        // constant. valueOf throws for an unknown name or a missing fragment.
        final Uri uri = Uri.parse(uriString);
        final String id = uri.getSchemeSpecificPart();
        try {
            // The whole response is collected in memory, starting at 32 KB and growing as needed.
            // It is returned as a byte stream only after the API call returns.
            final ByteArrayOutputStream content = new ByteArrayOutputStream(32768);
            DiskApiClient apiClient = OnetDiscApplication.apiClient;
            final ThumbnailType thumbnailType = ThumbnailType.valueOf(uri.getFragment());
            try {
                DyskApiClient api = apiClient.api;
                AuthToken session = apiClient.getSession();
                RequestHeaders headers = new RequestHeaders();
                StatusResponseHandler handler = new StatusResponseHandler(content);
                if (api.validationEnabled) {
                    api.authProvider.validate(session);
                    RequestValidator.validateRequiredHash(id);
                }
                ArrayList<String> params = new ArrayList<String>();
                params.add("size=".concat(thumbnailType.getCode()));
                params.add("id=".concat(id));
                headers.add("Authorization", session.getAuthorization());
                api.getThumbnails(params, headers, handler);
            } catch (AuthorizationErrorException e) {
                apiClient.handleAuthError(e);
                throw new ApiRequestException();
            }
            return new ByteArrayInputStream(content.toByteArray());
        } catch (AuthorizationErrorException e) {
            try {
                OnetDiscApplication.apiClient.handleAuthError(e);
            } catch (ApiRequestException ignored) {
            }
            throw new IOException("Logout");
        } catch (ApiRequestException e) {
            throw new IOException("Logout");
        } catch (ApiErrorException e) {
            // Every code ends in an IOException, so the load counts as failed. N4 also records the
            // id, N3 refreshes the proxy, and codes other than N2 to N4 are also reported through
            // ErrorHandler.
            switch (e.getErrorCode()) {
                case "N4":
                    // The map is capped at 1024 ids. Beyond that, new failures are not recorded
                    // and those ids are requested again on every display. A repeat failure of a
                    // recorded id only updates its time.
                    if (failedIds.size() < 1024) {
                        failedIds.put(id, SystemClock.elapsedRealtime());
                    }
                    throw new IOException("N4");
                case "N3":
                    ProxyService.refresh();
                    throw new IOException("N3");
                case "N2":
                    throw new IOException(e.getMessage());
                default:
                    ErrorHandler.reportApiError(e, null);
                    throw new IOException(e.getMessage());
            }
        } catch (ApiException e) {
            throw new IOException(e.getMessage());
        }
    }

	/**
	 * Known failed ids get the placeholder at once. The others load through the ImageLoader using the large or
	 * small thumbnail URL.
	 */
	public void displayThumbnail(String fileId, boolean large, ImageView view, ImageLoadingListener listener) {
		// Nothing in this class removes entries. A recorded id therefore stays on the placeholder
		// path until the map is changed from outside or init replaces the loader.
		if(failedIds.containsKey(fileId)) {
			view.setImageResource(R.drawable.bitmapa_selector);
		} else {
			// No display options are passed, so the loader's configured defaults apply rather than
			// thumbnailOptions.
			ImageLoader.getInstance().displayImage(AppUtils.getThumbnailUrl(fileId, large), view, listener);
		}
	}

	/**
	 * Image MIME types load the file itself, and the holder's icon is set later by the listener. Other
	 * types get a resolved icon scaled to 48dp (96 px at density 2.0) or the xformat_a bitmap.
	 * An icon not larger than the target is used as it is.
	 */
	public static void loadFileIcon(FileHolder holder, ImageView view) {
		String uri = Uri.fromFile(holder.getFile()).toString();
		if(holder.getMimeType().startsWith("image")) {
			ImageLoader.getInstance().displayImage(uri, view, new FileIconListener(holder));
		} else {
			Context context = view.getContext();
			Drawable icon = resolveFileDrawable(holder, context);
			BitmapDrawable drawable;
			if(icon == null) {
				drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.xformat_a));
			} else {
				int scaledIconDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, context.getResources().getDisplayMetrics());
				drawable = downscaleDrawable(icon, context.getResources(), scaledIconDimension);
			}
			// drawable is null only when downscaleDrawable declined to scale. In that case icon is
			// non-null, since the xformat_a branch always builds a drawable.
			holder.setIcon(drawable == null ? icon : drawable);
		}
	}

    private static Drawable resolveFileDrawable(FileHolder holder, Context context) {
        if (holder.getMimeType() == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (holder.getMimeType().equals("application/vnd.android.package-archive")) {
            String path = holder.getFile().getPath();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                final ApplicationInfo info = packageInfo.applicationInfo;
                // Archive info parsed from a file has no source paths set. Pointing both at the
                // archive lets loadIcon read the icon from inside the APK.
                info.sourceDir = path;
                info.publicSourceDir = path;
                return info.loadIcon(packageManager);
            }
        }
        Drawable rIcon = null;
        MimeTypes mimeTypes = MimeTypes.newInstance(context);
        int iconId = mimeTypes.getIcon(holder.getMimeType());
        // An icon id of 0 falls back to xformat_a. The intent lookup below is reached only when
        // that resource cannot be loaded or the id is negative.
        int rId = iconId == 0 ? R.drawable.xformat_a : iconId;
        if (rId > 0) {
            try {
                // The id is resolved against this app's own resources. A missing resource or
                // package is swallowed and leaves rIcon null.
                Resources resources = packageManager.getResourcesForApplication(context.getPackageName());
                rIcon = resources.getDrawable(rId);
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        if (rIcon != null) {
            return rIcon;
        }
        if ("*/*".equals(holder.getMimeType())) {
            return null;
        }
        Uri data = FileUtils.getUri(holder.getFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, holder.getMimeType());
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            // When several activities match, the last one in the returned list supplies the icon.
            return list.get(list.size() - 1).loadIcon(packageManager);
        }
        return null;
    }

    /**
     * Returns a newSize x newSize bitmap only for an icon larger than the target; e.g. 128x128
     * with newSize 96 gives 96x96, while 64x64 gives null. Any drawable is drawn into the bitmap,
     * and non-square icons are stretched to a square.
     */
    private static BitmapDrawable downscaleDrawable(Drawable drawable, Resources resources, int newSize) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if ((intrinsicWidth > 0 && intrinsicHeight > 0 && newSize < intrinsicWidth) || newSize < intrinsicHeight) {
            Bitmap bitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, newSize, newSize);
            drawable.draw(new Canvas(bitmap));
            return new BitmapDrawable(resources, bitmap);
        }
        return null;
    }

	/**
	 * Empties both caches of the shared ImageLoader, which affects every image it holds. failedIds
	 * is left as it is, so recorded ids keep getting the placeholder.
	 */
	public static void clearCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}
}
