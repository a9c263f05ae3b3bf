/*
 * Wraps each remote drive operation in one method, and most of them follow the same path. When
 * validationEnabled is set, the method first checks the token and its arguments. It then builds
 * the URI through urlBuilder, adds the token's Authorization header and any headers the operation
 * needs, creates an ApiRequest with RequestFactory, and hands it with a response handler to the
 * shared BaseApiClient. The handler sets the expected HTTP status and how the body is read: parsed
 * as XML into a status class, written to an OutputStream, passed to ObjectStorage, or checked for
 * status only. The methods that take a TransferMonitor call detach on it in a finally block. The
 * package-private methods that take prepared request data run no validation of their own.
 */
package pl.privozo.dysk.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;

import pl.privozo.dysk.api.auth.AuthManager;
import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.auth.OnetAuthManager;
import pl.privozo.dysk.api.storage.ObjectStorage;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.request.CreateDirsRequestData;
import pl.privozo.dysk.api.data.request.CreatePublicLinksRequestData;
import pl.privozo.dysk.api.data.request.MassDeleteRequestData;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.request.PlayRegistrationData;
import pl.privozo.dysk.api.data.request.RequestData;
import pl.privozo.dysk.api.data.request.ShareFolderRequestData;
import pl.privozo.dysk.api.data.request.UnshareFolderRequestData;
import pl.privozo.dysk.api.data.request.ZipRequestData;
import pl.privozo.dysk.api.data.response.AuthorizationStatus;
import pl.privozo.dysk.api.data.response.FileListStatus;
import pl.privozo.dysk.api.data.response.FileMetaStatus;
import pl.privozo.dysk.api.data.response.FilePutStatus;
import pl.privozo.dysk.api.data.response.FolderShareStatus;
import pl.privozo.dysk.api.data.response.FolderUnshareStatus;
import pl.privozo.dysk.api.data.response.MessageStatus;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.MoveCopyFilesStatus;
import pl.privozo.dysk.api.data.response.ParamStatus;
import pl.privozo.dysk.api.data.response.PublicLinkCreateStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.api.data.response.UserTimestampsStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.CreateDirsErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MassDeleteErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MoveCopyFileErrorException;
import pl.privozo.dysk.api.exception.apierror.request.DataSentErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * Final, so no subclass can change how requests are built; all state except validationEnabled is
 * fixed once the constructor returns.
 */
public final class DyskApiClient {
    /**
     * Underlying client instance
     */
    protected final BaseApiClient client;
    /**
     * authProvider instance
     */
    public final AuthManager authProvider;
    /**
     * Used to construct requests URLs
     */
    protected final ApiUrlBuilder urlBuilder;
    /**
     * Used to create request instances
     */
    protected final RequestFactory requestFactory;

    /**
     * When false, every validation block is skipped. Calls still invoke token.getAuthorization(), so a
     * null token then fails with a NullPointerException instead of a validation exception.
     */
    public boolean validationEnabled = true;

    /**
     * authProvider is always a new OnetAuthManager; it cannot be injected through this
     * constructor.
     */
    @SuppressWarnings("deprecation")
	public DyskApiClient(BaseApiClient client, String host, boolean secure) {
        // The shared BaseApiClient executes every request built here and owns the pendingRequests
        // list that cancelPendingRequests walks, so two DyskApiClient instances built on one
        // client share that list.
        this.client = client;
        this.authProvider = new OnetAuthManager();
        // host and secure only reach urlBuilder, so every URI this instance builds uses the same
        // host and the same secure setting for its whole life.
        this.urlBuilder = new ApiUrlBuilder(host, secure);
        this.requestFactory = RequestFactory.getInstance();
    }

    /**
     * Aborts all currently pending requests and clears the pending list.
     */
    public final void cancelPendingRequests() {
        // Locking on the list itself stops other code that synchronizes on the same list from
        // adding or removing requests while each one is aborted and the list is emptied.
        synchronized (this.client.pendingRequests) {
            for (ApiRequest r : this.client.pendingRequests) {
                r.abort();
            }
            // Clearing after the loop, not inside it, keeps the list unchanged while the for-each
            // iterator walks it; removing inside the loop would throw
            // ConcurrentModificationException.
            this.client.pendingRequests.clear();
        }
    }

    /**
     * Built with this instance as owner; its check accepts only 200 and 304 status lines and
     * throws for every other code.
     */
    final StatusLineCheck responseChecker = new ResponseStatusChecker(this);
    
    /**
     * Delegates straight to the underlying client; this class keeps no connection of its own.
     */
    public final ApiConnection getConnection() {
    	return this.client.getConnection();
    }

    /**
     * Only email and password are validated. The Authorization header is built from the raw
     * credentials, not from an AuthToken. imsi is optional, and a null value omits the IMSI
     * header.
     */
    public final ApiResponse<AuthorizationStatus> login(String email, String password, String imsi) throws InvalidEmailValidationException, IOException, ApiErrorException {
        // Validation runs before any URI or header is built, so a bad email or password throws
        // before a request exists.
        if (this.validationEnabled) {
            RequestValidator.validateEmail(email);
            RequestValidator.validatePassword(password);
        }
		final URI uri = this.urlBuilder.uriForItem(ApiSection.USERS, ApiMethod.LOGIN);
		RequestHeaders h = new RequestHeaders();
		// The header value comes from authProvider.formatAuthorization(email, password) and not
		// from an AuthToken, because no token exists yet at login.
		h.add("Authorization", this.authProvider.formatAuthorization(email, password));
		if(imsi!=null){
			h.add("IMSI", imsi);
		}
        // No body is attached; everything login sends travels in headers.
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h);
        // Only 200 counts as success, and the body is parsed into AuthorizationStatus.
        final XmlResponseHandler<AuthorizationStatus> handler = new XmlResponseHandler<AuthorizationStatus>(AuthorizationStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<AuthorizationStatus> logout(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        // logout is a POST with no body; the token's Authorization header is the only data sent.
        final URI uri = this.urlBuilder.uriForItem(ApiSection.USERS, ApiMethod.LOGOUT);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h);
        final XmlResponseHandler<AuthorizationStatus> handler = new XmlResponseHandler<AuthorizationStatus>(AuthorizationStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<UserTimestampsStatus> getTimestamps(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.USERS, ApiMethod.TIMESTAMPS);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // A GET with only the Authorization header; the handler accepts 200 and parses the body
        // into UserTimestampsStatus.
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<UserTimestampsStatus> handler = new XmlResponseHandler<UserTimestampsStatus>(UserTimestampsStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<UserQuotaStatus> getQuota(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.USERS, ApiMethod.QUOTA);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // Same shape as getTimestamps, differing only in the QUOTA item and the UserQuotaStatus
        // result type.
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<UserQuotaStatus> handler = new XmlResponseHandler<UserQuotaStatus>(UserQuotaStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<FileListStatus> listFiles(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        // The URI is the bare FILES section with no item or segment, unlike the per-file methods
        // below, which append the path.
        final URI uri = this.urlBuilder.uriFor(ApiSection.FILES);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // List-Type set to Full is the only header besides Authorization, and callers cannot
        // change it.
        h.add("List-Type", "Full");
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<FileListStatus> handler = new XmlResponseHandler<FileListStatus>(FileListStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<FileMetaStatus> downloadFile(AuthToken token, String path, OutputStream os, TransferMonitor monitor) throws IOException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(path);
            // validateHash is called with a null hash and true; deleteFile, uploadFile and
            // uploadStream pass the same pair.
            RequestValidator.validateHash(null, true);
            RequestValidator.validateOutputStream(os);
        }
        // path becomes a URI segment through uriForSegment, while the share methods use
        // uriForEncodedSegment for their folder names.
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.FILES, path);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The monitor is given to the request itself, and the response handler receives the same
        // monitor below.
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h, monitor);
        // Unlike the XML handlers, no expected status code is passed here; the handler gets the
        // target stream os, the monitor and FileMetaStatus.class.
        final StreamResponseHandler<FileMetaStatus> handler = new StreamResponseHandler<FileMetaStatus>(os, monitor, FileMetaStatus.class);
        try {
            return this.client.execute(req, handler);
        } finally {
			// monitor may be null here, so detach is guarded; being in finally, it is called
			// whether execute returns or throws.
			if (monitor != null) {
				monitor.detach(req);
			}
		}
    }

    /**
     * Builds the same URI as downloadFile, but skips validation and the auth header; path goes into
     * the URI unchecked.
     */
    public final String getFileUrl(String path) {
        // No token is needed, so this can be called before login; the result is the built URI's
        // string form.
        return this.urlBuilder.uriForSegment(ApiSection.FILES, path).toString();
    }

    public final ApiResponse<Void> deleteFile(AuthToken token, String path) throws AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(path);
            RequestValidator.validateHash(null, true);
        }
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.FILES, path);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.DELETE, uri, h);
        // Success is 204 No Content; StatusResponseHandler checks the status only, so the result
        // type is Void.
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_NO_CONTENT);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<FilePutStatus> uploadFile(AuthToken token, File file, String path, TransferMonitor monitor) throws FileNotFoundException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, AuthorizationErrorException, DataSentErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(path);
            RequestValidator.validateHash(null, true);
            RequestValidator.validateFile(file);
        }
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.FILES, path);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // File.lastModified() is in milliseconds, and integer division by 1000 drops the
        // remainder: 12345678 ms becomes the header value 12345.
        h.add("Timestamp", Long.toString(file.lastModified() / 1000));
        // The file and monitor go to RequestFactory together, so this overload builds the request
        // with the file as its body.
        final ApiRequest req = RequestFactory.create(HttpMethod.PUT, uri, h, file, monitor);
        // Uploads succeed only on 201 Created, not 200.
        final XmlResponseHandler<FilePutStatus> handler = new XmlResponseHandler<FilePutStatus>(FilePutStatus.class, HttpStatus.SC_CREATED);
        try {
            return this.client.execute(req, handler);
        } finally {
			// Called in finally, so detach runs for this request on both success and failure of
			// execute.
			monitor.detach(req);
		}
    }

    public final ApiResponse<FilePutStatus> uploadStream(AuthToken token, InputStream is, long len, String path, TransferMonitor monitor) throws IOException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, AuthorizationErrorException, DataSentErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(path);
            RequestValidator.validateHash(null, true);
            RequestValidator.validateInputStream(is, len);
        }
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.FILES, path);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // Built without a body first so the entity and the protocol parameter can be set on it
        // before the monitor wraps it.
        final ApiRequest req0 = RequestFactory.create(HttpMethod.PUT, uri, h);
        // len is passed as the entity's content length; is is only read when the request executes,
        // and this method never closes it. Unlike uploadFile, no Timestamp header is sent.
        final org.apache.http.entity.InputStreamEntity entity = new org.apache.http.entity.InputStreamEntity(is, len);
        // Sets the Apache HttpClient parameter for Expect: 100-continue, so the server can answer
        // before the stream body is sent.
        req0.getParams().setParameter("http.protocol.expect-continue", Boolean.TRUE);
        req0.setEntity(entity);
        // withMonitor is applied after the entity and parameter are set, and the wrapped req, not
        // req0, is the one executed and detached.
        final ApiRequest req = RequestFactory.withMonitor(req0, monitor);
        final XmlResponseHandler<FilePutStatus> handler = new XmlResponseHandler<FilePutStatus>(FilePutStatus.class, HttpStatus.SC_CREATED);
        try {
            return this.client.execute(req, handler);
        } finally {
			monitor.detach(req);
		}
    }

    /**
     * No validation and no null checks run here, so callers must pass a usable token and prepared
     * data; success is 201 Created with no parsed body.
     */
    final ApiResponse<Void> createDirs(AuthToken token, CreateDirsRequestData data) throws XmlSerializationException, AuthorizationErrorException, CreateDirsErrorException {
        final URI uri = this.urlBuilder.uriForItem(ApiSection.FILES, ApiMethod.MKDIR);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // This overload attaches data as the request body, and XmlSerializationException is among
        // the declared exceptions.
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, data);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_CREATED);
        return this.client.execute(req, handler);
    }

    final ApiResponse<MoveCopyFilesStatus> moveFiles(AuthToken token, MoveRequestData data) throws XmlSerializationException, AuthorizationErrorException, MoveCopyFileErrorException {
        final URI uri = this.urlBuilder.uriForItem(ApiSection.FILES, ApiMethod.MOVE);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, data);
        // Unlike createDirs, success returns a parsed MoveCopyFilesStatus body on 200, not just a
        // status.
        final XmlResponseHandler<MoveCopyFilesStatus> handler = new XmlResponseHandler<MoveCopyFilesStatus>(MoveCopyFilesStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<Void> massDelete(AuthToken token, List<DeleteInfo> dlist) throws XmlSerializationException, RequestDataValidationException, AuthorizationErrorException, MassDeleteErrorException {
        // The request data is built before validation so validateRequestData can check the wrapped
        // list; with validation off, dlist is sent as given.
        RequestData data = new MassDeleteRequestData(dlist);
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            data.validateRequestData();
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.FILES, ApiMethod.DELETE);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // Deletion goes out as a POST to the DELETE item with the list in the body, not as an HTTP
        // DELETE; success is 204 with no body.
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, data);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_NO_CONTENT);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<Void> zipFiles(AuthToken token, List<String> files, ObjectStorage storage, TransferMonitor monitor) throws XmlSerializationException, RequestDataValidationException, AuthorizationErrorException {
        // Each name is encoded in place through files.set, so the caller's list is changed and
        // must support set: an Arrays.asList list works, but an unmodifiable one throws
        // UnsupportedOperationException. Encoding comes before ZipRequestData is built, so
        // validation sees the encoded names.
        for (int fi = 0; fi < files.size(); fi++) {
            files.set(fi, NameUtils.encode(files.get(fi)));
        }
        RequestData data = new ZipRequestData(files);
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            data.validateRequestData();
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.FILES, ApiMethod.ZIP);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The POST is wrapped with the monitor in one step; there is no unwrapped request to
        // configure first, unlike uploadStream.
        final ApiRequest req = RequestFactory.withMonitor(RequestFactory.create(HttpMethod.POST, uri, h, data), monitor);
        // ZipResponseHandler receives storage and monitor but no expected status code, unlike the
        // XML and status handlers.
        final ZipResponseHandler handler = new ZipResponseHandler(storage, monitor);
        try {
            return this.client.execute(req, handler);
        } finally {
			// monitor is used here without a null check, and detach runs in finally whether the
			// zip request succeeds or throws.
			monitor.detach(req);
		}
    }

    public final ApiResponse<PublicLinkListStatus> listPublicLinks(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        // The bare PUBLIC section serves both listing, through this GET, and creation, through the
        // POST in createPublicLinks.
        final URI uri = this.urlBuilder.uriFor(ApiSection.PUBLIC);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<PublicLinkListStatus> handler = new XmlResponseHandler<PublicLinkListStatus>(PublicLinkListStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<Void> deletePublicLink(AuthToken token, String publicLinkId) throws AuthTokenValidationException, IllegalLinkIdValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            // The link id is checked by validateLinkId, not validateFilename, before it becomes a
            // URI segment.
            RequestValidator.validateLinkId(publicLinkId);
        }
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.PUBLIC, publicLinkId);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.DELETE, uri, h);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_NO_CONTENT);
        return this.client.execute(req, handler);
    }

    final ApiResponse<PublicLinkCreateStatus> createPublicLinks(AuthToken token, CreatePublicLinksRequestData data) throws XmlSerializationException, AuthorizationErrorException {
        final URI uri = this.urlBuilder.uriFor(ApiSection.PUBLIC);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, data);
        // Expects 201 Created with a PublicLinkCreateStatus body; like the other package-private
        // methods, it runs no validation.
        final XmlResponseHandler<PublicLinkCreateStatus> handler = new XmlResponseHandler<PublicLinkCreateStatus>(PublicLinkCreateStatus.class, HttpStatus.SC_CREATED);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<Void> acceptShare(AuthToken token, String folder) throws AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(folder);
        }
        // Share folder names become the segment through uriForEncodedSegment, while file paths
        // elsewhere use uriForSegment.
        final URI uri = this.urlBuilder.uriForEncodedSegment(ApiSection.SHARES, folder);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // A PUT with no body; 204 No Content is the only success status.
        final ApiRequest req = RequestFactory.create(HttpMethod.PUT, uri, h);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_NO_CONTENT);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<Void> deleteShare(AuthToken token, String folder) throws AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(folder);
        }
        final URI uri = this.urlBuilder.uriForEncodedSegment(ApiSection.SHARES, folder);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // Same URI and validation as acceptShare; only the HTTP method differs, DELETE instead of
        // PUT.
        final ApiRequest req = RequestFactory.create(HttpMethod.DELETE, uri, h);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_NO_CONTENT);
        return this.client.execute(req, handler);
    }

    final ApiResponse<FolderShareStatus> shareFolder(AuthToken token, String folder, ShareFolderRequestData data) throws XmlSerializationException, AuthorizationErrorException, ShareOperationErrorException {
        // Same SHARES URI as acceptShare, but folder is not validated, the PUT carries data, and
        // success is 200 with a FolderShareStatus body.
        final URI uri = this.urlBuilder.uriForEncodedSegment(ApiSection.SHARES, folder);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.PUT, uri, h, data);
        final XmlResponseHandler<FolderShareStatus> handler = new XmlResponseHandler<FolderShareStatus>(FolderShareStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    /**
     * Public, but runs no validation even when validationEnabled is true.
     */
    public final ApiResponse<FolderUnshareStatus> unshareFolder(AuthToken token, String folder, UnshareFolderRequestData data) throws XmlSerializationException, AuthorizationErrorException, ShareOperationErrorException {
        final URI uri = this.urlBuilder.uriForEncodedSegment(ApiSection.SHARES, folder);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // A null data sends a bare DELETE without a body.
        final ApiRequest req = data != null ? RequestFactory.create(HttpMethod.DELETE, uri, h, data) : RequestFactory.create(HttpMethod.DELETE, uri, h);
        // Both the bodied and the bare DELETE expect 200 with a FolderUnshareStatus body, unlike
        // deleteShare, which expects 204.
        final XmlResponseHandler<FolderUnshareStatus> handler = new XmlResponseHandler<FolderUnshareStatus>(FolderUnshareStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<MngFileTreeStatus> listManagerSubfolders(AuthToken token, String path) throws AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            RequestValidator.validateFilename(path);
        }
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The folder travels in the X-Path header, passed through NameUtils.encode, rather than in
        // the URI, which stays a fixed MANAGER item.
        h.add("X-Path", NameUtils.encode(path));
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MANAGER, ApiMethod.SUBLIST);
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<MngFileTreeStatus> handler = new XmlResponseHandler<MngFileTreeStatus>(MngFileTreeStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<MngFileTreeStatus> listManagerFlat(AuthToken token, String path) throws AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            // path is optional here: null skips both validation and the X-Path header, while
            // listManagerSubfolders always validates and sends it.
            if (path != null) {
                RequestValidator.validateFilename(path);
            }
        }
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        if (path != null) {
            h.add("X-Path", NameUtils.encode(path));
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MANAGER, ApiMethod.SUBLIST_FLAT);
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<MngFileTreeStatus> handler = new XmlResponseHandler<MngFileTreeStatus>(MngFileTreeStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<MngFileTreeStatus> listLastModified(AuthToken token) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The count is fixed in code, and no parameter lets callers change it.
        h.add("X-Count", Integer.toString(200));
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MANAGER, ApiMethod.LAST_MODIFIED);
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<MngFileTreeStatus> handler = new XmlResponseHandler<MngFileTreeStatus>(MngFileTreeStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    /**
     * searchTerm is never validated; it is only passed through NameUtils.encode.
     */
    public final ApiResponse<MngFileTreeStatus> searchFiles(AuthToken token, String searchTerm) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The term travels in the X-Search header after NameUtils.encode; the URI is the fixed
        // SEARCH item.
        h.add("X-Search", NameUtils.encode(searchTerm));
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MANAGER, ApiMethod.SEARCH);
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<MngFileTreeStatus> handler = new XmlResponseHandler<MngFileTreeStatus>(MngFileTreeStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

	/**
	 * Neither paths nor headers are validated, and no token is taken: callers supply the full
	 * RequestHeaders, including any Authorization, and their own handler.
	 */
	public final ApiResponse<Void> getThumbnails(ArrayList<String> paths, RequestHeaders h, ResponseHandler<Void> handler) throws ApiErrorException {
        final PathSegment section = ApiSection.MANAGER;
        final ActionSegment method = ApiMethod.THUMBNAIL;
        final List<String> segments = new ArrayList<>();
        // Only the section path is a URI segment; the method and every path go into the query
        // parameter list.
        segments.add(section.getPath());
        // the method is the bare query after the section; each path follows as a query part prefixed with '&'
        final List<String> params = new ArrayList<>();
        params.add(method.getQueryString());
        final Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            // With paths ["a", "b"], params becomes [the method's query string, "&a", "&b"];
            // buildUri joins them.
            params.add("&" + iterator.next());
        }
        final URI uri = this.urlBuilder.buildUri(segments, params);
        // The cast selects the create overload that takes a monitor, since a bare null would be
        // ambiguous among the overloads; with no monitor there is nothing to detach afterwards.
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h, (TransferMonitor) null);
        return this.client.execute(req, handler);
    }

    /**
     * Only the filename is validated; the token is not checked even when validationEnabled is true.
     */
    public final ApiResponse<MessageStatus> sendShareMessage(AuthToken token, String filename) throws FilenameValidationException, PathLengthValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            RequestValidator.validateFilename(filename);
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MANAGER, ApiMethod.SHAREMESSAGE);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        // The body is a single form field, so the content type is set to URL-encoded before the
        // string body is attached.
        h.setContentType(ContentType.URL_ENCODED);
        // The filename is encoded with NameUtils.encode and sent as the value of the share field.
        String body = "share=" + NameUtils.encode(filename);
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, body);
        final XmlResponseHandler<MessageStatus> handler = new XmlResponseHandler<MessageStatus>(MessageStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<ParamStatus> getParam(AuthToken token, String name) throws AuthTokenValidationException, AuthorizationErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        // name becomes a path segment without validation.
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.PARAMS, name);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        final ApiRequest req = RequestFactory.create(HttpMethod.GET, uri, h);
        final XmlResponseHandler<ParamStatus> handler = new XmlResponseHandler<ParamStatus>(ParamStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<ParamStatus> acceptRules(AuthToken token, String agreement) throws AuthTokenValidationException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
        }
        // The parameter name is fixed here, where getParam takes it from the caller, and the value
        // is set with POST instead of read with GET.
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.PARAMS, "rules-accepted-www");
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        h.setContentType(ContentType.URL_ENCODED);
        // agreement is not validated; only its encoded form follows Value= in the form body.
        String body = "Value=" + NameUtils.encode(agreement);
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, h, body);
        final XmlResponseHandler<ParamStatus> handler = new XmlResponseHandler<ParamStatus>(ParamStatus.class, HttpStatus.SC_OK);
        return this.client.execute(req, handler);
    }

    public final ApiResponse<FilePutStatus> uploadMobileFile(AuthToken token, File file, String filename, TransferMonitor monitor, String path) throws FileNotFoundException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, AuthorizationErrorException, DataSentErrorException {
        if (this.validationEnabled) {
            this.authProvider.validate(token);
            // The joined destination is validated rather than path or filename alone, with a slash
            // added only when path lacks a trailing one: path "docs" or "docs/" with filename
            // "a.txt" both give "docs/a.txt". path must not be null even with validation on.
            RequestValidator.validateFilename(path.endsWith("/") ? path + filename : path + "/" + filename);
            RequestValidator.validateFile(file);
        }
        // Only filename goes into the URI under MOBILE; the folder travels encoded in
        // X-Upload-Path. Unlike uploadFile, no Timestamp header is sent and validateHash is not
        // called.
        final URI uri = this.urlBuilder.uriForSegment(ApiSection.MOBILE, filename);
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", token.getAuthorization());
        h.add("X-Upload-Path", NameUtils.encode(path));
        final ApiRequest req = RequestFactory.create(HttpMethod.PUT, uri, h, file, monitor);
        final XmlResponseHandler<FilePutStatus> handler = new XmlResponseHandler<FilePutStatus>(FilePutStatus.class, HttpStatus.SC_CREATED);
        try {
            return this.client.execute(req, handler);
        } finally {
			// Runs in finally, so the monitor is detached from this request whether the upload
			// succeeds or execute throws.
			monitor.detach(req);
		}
    }
    
    public final void register(String email, String password) throws XmlSerializationException, RequestDataValidationException {
        // Email and password go into the request data rather than a header, and
        // validateRequestData checks them there.
        RequestData data = new PlayRegistrationData(email, password);
        if (this.validationEnabled) {
            data.validateRequestData();
        }
        final URI uri = this.urlBuilder.uriForItem(ApiSection.MOBILE, ApiMethod.REGISTER);
        // Headers are null: no Authorization is sent, since registration needs no token.
        final ApiRequest req = RequestFactory.create(HttpMethod.POST, uri, null, data);
        final StatusResponseHandler handler = new StatusResponseHandler(HttpStatus.SC_CREATED);
        // Expects 201, but the ApiResponse is discarded, so the caller gets no result object and
        // sees failures only as thrown exceptions.
        this.client.execute(req, handler);
    }
}
