/*
 * Wraps a lower-level disk API client with session and connection-state handling. login,
 * resumeSession or connect put an AuthToken into the session field. The file, share, link and
 * quota operations read that token through getSession, pass it to the wrapped api, and send
 * authorization errors to handleAuthError, which clears the session, switches to DISCONNECTED and
 * throws ApiRequestException. setState carries the side effects of each transition and notifies
 * registered ProgressListeners. Operations therefore need a successful login, resumeSession or
 * connect first.
 */
package pl.privozo.dysk.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import org.apache.http.Header;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BlockedDialogActivity;
import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.main.download.DownloadTask;
import pl.privozo.dysk.android.main.download.SessionTask;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.auth.OnetAuthToken;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.common.MetaInfoList;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.common.PublicLinkType;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.error.FailedShareOperationUser;
import pl.privozo.dysk.api.data.request.CreateDirsRequestData;
import pl.privozo.dysk.api.data.request.CreatePublicLinksRequestData;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.request.ShareFolderRequestData;
import pl.privozo.dysk.api.data.request.UnshareFolderRequestData;
import pl.privozo.dysk.api.data.response.AuthorizationStatus;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.api.data.response.UserTimestampsStatus;
import pl.privozo.dysk.api.exception.ApiException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AccessDeniedException;
import pl.privozo.dysk.api.exception.apierror.authorization.AccountExpiredErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationFailedException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationUnknownException;
import pl.privozo.dysk.api.exception.apierror.filesystem.CreateDirsErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MassDeleteErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MoveCopyFileErrorException;
import pl.privozo.dysk.api.exception.apierror.play.ActivationNotFoundErrorException;
import pl.privozo.dysk.api.exception.apierror.play.NonPlayUserErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

public final class DiskApiClient
{
  /**
   * Every request in this class goes through this wrapped client, including its validationEnabled
   * flag and authProvider.
   */
  public DyskApiClient api;
  /**
   * A null value means no usable session; isLoggedIn reads it without taking the lock, so the
   * field is volatile to make writes from other threads visible.
   */
  private volatile AuthToken session;
  /**
   * Holds one of the ConnectionState constants; only setState and resetState change it.
   */
  private int state = ConnectionState.DISCONNECTED;
  /**
   * A copy-on-write set lets listeners be added or removed while setState is iterating, and adding
   * the same listener twice has no effect.
   */
  private CopyOnWriteArraySet<ProgressListener> listeners = new CopyOnWriteArraySet<ProgressListener>();

  public DiskApiClient( DyskApiClient api )
  {
    this.api = api;
  }

  /**
   * Returns the token of the current session or an empty string
   */
  public synchronized String getToken()
  {
    // Callers get an empty string rather than null when nobody is logged in.
    return session != null ? session.getToken() : "";
  }

  public void addListener( ProgressListener listener )
  {
    listeners.add( listener );
  }

  public void removeListener( ProgressListener listener )
  {
    listeners.remove( listener );
  }

  /**
   * Returns true once a token is built and the rules flag is read, leaving the state at CONNECTED
   * or RULES_NOT_ACCEPTED; every failure sets FAILED, shows a message and returns false. A null
   * password reuses the saved token instead of contacting the login endpoint.
   */
  public synchronized boolean login( String login, String password, boolean remember, String playLinesIdentifier, boolean fromRegistration )
  {
    // These defaults reach the message when a caught case sets nothing, such as the empty
    // AuthorizationUnknownException handler; errorCode stays 0 unless a numeric code is found.
    int errorMsg = R.string.a4u;
    int errorCode = 0;
    try
    {
      AuthToken token;

      // With no saved token, the method returns false before any request, without changing state
      // or showing a message.
      if( password == null )
      {
        String currentPass = OnetDiscApplication.getInstance().userPrefs.getSavedToken();
        if( currentPass.length() > 0 )
        {
          token = new OnetAuthToken( login, currentPass );
        }
        else
        {
          return false;
        }
      }
      else
      {
        // The server's login response supplies the raw token, which the auth provider wraps
        // together with the login.
        AuthorizationStatus authorization = api.login( login, password, playLinesIdentifier ).data;
        token = api.authProvider.createToken( login, authorization.getToken() );
      }

      // With fromRegistration the rules are accepted on the server and the returned value is checked;
      // otherwise the stored "rules-accepted-www" value is read. Only "1" counts as accepted.
      String acceptedRules = fromRegistration ? api.acceptRules( token, "1" ).data.getParamValue()
        : api.getParam( token, "rules-accepted-www" ).data.getParamValue();
      // The session is stored only after the rules query succeeds, so an exception in that query
      // leaves the previous session value in place.
      session = token;

      if( "1".equals( acceptedRules ) )
      {
        setState( ConnectionState.CONNECTED );
      }
      else
      {
        setState( ConnectionState.RULES_NOT_ACCEPTED );
      }
      // The session is persisted in both rules states, with the remember flag passed through.
      OnetDiscApplication.getInstance().userPrefs.saveSession( session, remember );
      return true;
    }
    catch( AuthorizationUnknownException e )
    {
    }
    catch( AuthorizationFailedException e )
    {
      // Numeric codes pick a string resource, for example -507 falls inside -502..-511 and selects
      // nauth_5x. Codes with no listed case, as well as -32, are also reported together with the
      // login.
      Integer code = e.getNauthCode();
      if( code != null )
      {
        errorCode = code;
        if( errorCode == 35 || errorCode == -9960 )
        {
          errorMsg = R.string.nauth_35_9960;
        }
        else if( errorCode == -501 )
        {
          errorMsg = R.string.nauth_501;
        }
        else if( errorCode == -5 || (errorCode <= -502 && errorCode >= -511) )
        {
          errorMsg = R.string.nauth_5x;
        }
        else if( errorCode == -512 )
        {
          errorMsg = R.string.nauth_512;
        }
        else if( errorCode == -31 )
        {
          errorMsg = R.string.nauth_31;
        }
        else if( errorCode == -9950 )
        {
          errorMsg = R.string.nauth_9950;
        }
        else if( errorCode == -4 )
        {
          errorMsg = R.string.nauth_4;
        }
        else if( errorCode == -32 )
        {
          errorMsg = R.string.LoginIncorrectEmail;
          ErrorHandler.reportApiError( e, login );
        }
        else
        {
          ErrorHandler.reportApiError( e, login );
          errorMsg = R.string.a4_generic;
        }
      }
      else
      {
        // A failure with no numeric code is reported and shown with the generic message.
        ErrorHandler.reportApiError( e, login );
        errorMsg = R.string.a_generic;
      }
    }
    catch( AccessDeniedException e )
    {
      errorMsg = R.string.LoginFailed_a9_msg;
    }
    catch( AccountExpiredErrorException e )
    {
      errorMsg = R.string.LoginFailed_a6_msg;
    }
    catch( AuthorizationErrorException e )
    {
      // Error A11 gets its own message and is not reported; any other authorization error is
      // reported with the login.
      if( "A11".equals( e.getErrorCode() ) )
      {
        errorMsg = R.string.a11;
      }
      else
      {
        ErrorHandler.reportApiError( e, login );
        errorMsg = R.string.a_generic;
      }
    }
    catch( ActivationNotFoundErrorException e )
    {
      // The message depends on whether AppUtils accepts the identifier passed in as a valid user
      // id.
      if( AppUtils.isValidUserId( playLinesIdentifier ) )
      {
        errorMsg = R.string.play2_err;
      }
      else
      {
        errorMsg = R.string.login_no_play_sim_card;
      }
    }
    catch( NonPlayUserErrorException e )
    {
      errorMsg = R.string.play9_err;
    }
    catch( ApiErrorException e )
    {
      // The login is attached to the report only for error code E1.
      ErrorHandler.reportApiError( e, "E1".equals( e.getErrorCode() ) ? login : null );
      errorMsg = R.string.login_general_error_msg;
    }
    catch( ApiException e )
    {
      ErrorHandler.reportException( e );
      errorMsg = R.string.login_general_error_msg;
    }
    catch( IOException e )
    {
      // For network or I/O failures, AppUtils picks the message from the exception.
      errorMsg = AppUtils.getErrorMessageRes( e );
    }
    // Every catch falls through to here, so all failures set FAILED and show errorMsg together
    // with errorCode.
    setState( ConnectionState.FAILED );
    OnetDiscApplication.showMessage( errorMsg, errorCode );
    return false;
  }

  /**
   * Rebuilds a session from the saved token without any network call and without changing state.
   * An empty login or an empty saved token returns false and leaves the current session untouched.
   */
  public synchronized boolean resumeSession( String login )
  {
    boolean ok = false;
    if( login.length() > 0 )
    {
      String pass = OnetDiscApplication.getInstance().userPrefs.getSavedToken();
      if( pass.length() > 0 )
      {
        session = new OnetAuthToken( login, pass );
        ok = true;
      }
    }
    return ok;
  }

  /**
   * All of the work runs under the instance lock, and listeners are notified on the calling thread
   * while that lock is held. States other than DISCONNECTED and CONNECTED only cancel
   * notifications, store the value and notify.
   */
  public void setState( int newState )
  {
    synchronized( this )
    {
      ((NotificationManager) OnetDiscApplication.getInstance().getSystemService( Context.NOTIFICATION_SERVICE )).cancelAll();

      // The new state is stored before the side effects and listener calls, so getState already
      // returns it inside onStateChanged.
      state = newState;

      if( newState == ConnectionState.DISCONNECTED )
      {
        // The token is taken out and the field nulled before the logout starts, so any getSession
        // call after this point fails instead of using a token that is being logged out.
        AuthToken session;
        synchronized( this )
        {
          session = this.session;
          this.session = null;
        }
        api.cancelPendingRequests();
        ((NotificationManager) OnetDiscApplication.getInstance().getSystemService( Context.NOTIFICATION_SERVICE )).cancelAll();
        if( session != null )
        {
          // The background logout runs only if a session existed; it uses the detached token.
          new LogoutTask( this, session ).start();
        }
        // Disconnect tears down background work in this order: stop the persistent service, empty
        // the upload queue, reset the session counters, then clear user preferences.
        AutoUploadManager.stopPersistentService();
        UploadQueue.clearItems();
        SessionTask.clearCounters();
        OnetDiscApplication.getInstance().userPrefs.clear();
      }
      else if( newState == ConnectionState.CONNECTED )
      {
        // A connected state always starts the persistent service.
        startPersistentService( true );
        // Downloads are resumed only on API level 11 (HONEYCOMB) and above.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
          DownloadTask.resumeDownloads();
        }
      }

      // Each listener gets the new state after the transition work has finished.
      for( ProgressListener listener : listeners )
      {
        listener.onStateChanged( newState );
      }
    }
  }

  /**
   * Unlike setState, this only resets the field: there is no logout, no cleanup and no listener
   * call.
   */
  public synchronized void resetState()
  {
    state = ConnectionState.DISCONNECTED;
  }

  public synchronized int getState()
  {
    return state;
  }

  /**
   * Returns user quota info status
   * 
   * @return status
   */
  public UserQuotaStatus getUserQuota() throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      // handleAuthError always ends by throwing, so the throw after it is never reached and only
      // satisfies the compiler; every other method here uses the same pattern.
      return api.getQuota( getSession() ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * @throws PathLengthValidationException Folder path is not allowed by server
   * @throws FilenameValidationException Filename is not allowed by server
   */
  public void rejectShare( String path )
    throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      // The share at the given path is removed through deleteShare using the current session.
      api.deleteShare( getSession(), path );
    }
    catch( AuthorizationErrorException e )
    {
      // With no throw after it, this still ends in an exception, because handleAuthError always
      // throws.
      handleAuthError( e );
    }
  }

  /**
   * Returns the message stored for the shared folder.
   * 
   * @param shareName Full name of the shared folder
   * @throws PathLengthValidationException Folder path is not allowed by server
   * @throws FilenameValidationException Filename is not allowed by server
   * @return Message returned by the server
   */
  public String getShareMessage( String shareName )
    throws AuthorizationIOException, FilenameValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      // The message text is taken from the response data of sendShareMessage.
      return api.sendShareMessage( getSession(), shareName ).data.getMessage();
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Moves files on server side.
   * 
   * @param files List of file to move
   * @throws XmlSerializationException Serialization xml request error occured
   */
  public void moveFiles( List<MoveCopyInfo> files )
    throws AuthorizationIOException, MoveCopyFileErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException,
    InputDataListElemsValidationException, InputDataValidationException, ApiRequestException
  {
    try
    {
      AuthToken token = getSession();
      MoveRequestData data = new MoveRequestData( files );
      // When validation is on, both the token and the request data are checked locally before
      // sending, and any validation exception reaches the caller unchanged.
      if( api.validationEnabled )
      {
        api.authProvider.validate( token );
        data.validateRequestData();
      }
      api.moveFiles( token, data );
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
    catch( MoveCopyFileErrorException e )
    {
      // Errors without details are reported; in both cases the exception is rethrown to the
      // caller.
      if( e.getDetails() == null )
      {
        ErrorHandler.reportApiError( e, null );
      }
      throw e;
    }
  }

  /**
   * Performs download of file to provided stream.
   * 
   * @param filename File to download
   * @param out Download target.
   * @param monitor Transfer monitor.
   * @return Mime type.
   * @throws IOException Reading or writing failed
   * @throws PathLengthValidationException Folder path is not allowed by server
   * @throws FilenameValidationException Filename is not allowed by server
   */
  public String downloadFile( String filename, OutputStream out, TransferMonitor monitor ) throws IOException, AuthTokenValidationException,
    FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      String mimeType = null;

      // The response body is written to out by the wrapped client, and only the response headers
      // are used here.
      Header[] headers = api.downloadFile( getSession(), filename, out, monitor ).headers;
      Header contentTypeHeader = null;
      // Only the first header whose name equals "Content-Type", ignoring case, is used.
      for( Header header : headers )
      {
        if( header.getName().equalsIgnoreCase( "Content-Type" ) )
        {
          contentTypeHeader = header;
          break;
        }
      }
      if( contentTypeHeader != null )
      {
        mimeType = contentTypeHeader.getValue();
      }
      // If there is no Content-Type, the type is guessed from the file extension, for example
      // "docs/a.pdf" gives "application/pdf"; unknown extensions end at
      // "application/octet-stream".
      if( mimeType == null )
      {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( MimeTypeMap.getFileExtensionFromUrl( filename ) );
      }
      if( mimeType == null )
      {
        mimeType = "application/octet-stream";
      }
      return mimeType;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  public Uri getUri( String filename )
  {
    // No session is needed; the URL comes directly from the wrapped client.
    return Uri.parse( api.getFileUrl( filename ) );
  }

  /**
   * Returns the list of public links of the user.
   * 
   * @return PublicLinkListStatus
   */
  public PublicLinkListStatus getPublicLinks() throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      return api.listPublicLinks( getSession() ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * The volatile field is copied once into a local. When it is null, handleAuthError(null)
   * disconnects and throws, so this method never returns null.
   */
  public synchronized AuthToken getSession() throws AuthorizationIOException, ApiRequestException
  {
    AuthToken session = this.session;
    if( session == null )
    {
      handleAuthError( null );
    }
    return session;
  }

  public void handleAuthError( AuthorizationErrorException e ) throws AuthorizationIOException, ApiRequestException
  {
    // The session is cleared first, so even the A4U path leaves the client logged out, although
    // that path keeps the current state and skips the logout.
    this.session = null;
    if( e != null )
    {
      if( "A4U".equals( e.getErrorCode() ) )
      {
        // A4U is turned into AuthorizationIOException right away, with no message, no report and
        // no state change.
        throw new AuthorizationIOException( e );
      }
      String errorCode = e.getErrorCode();
      if( "A11".equals( errorCode ) )
      {
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        OnetDiscApplication.getInstance().startActivity(
          new Intent( OnetDiscApplication.getInstance(), BlockedDialogActivity.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
      }
      else
      {
        // A9 and A4 are not reported, but they still get the generic message.
        if( !"A9".equals( errorCode ) && !"A4".equals( errorCode ) )
        {
          ErrorHandler.reportException( e );
        }
        OnetDiscApplication.showMessage( R.string.auth_error_generic );
      }
    }
    // Every path that gets this far, including the null case from getSession, disconnects and then
    // throws.
    setState( ConnectionState.DISCONNECTED );
    throw new ApiRequestException();
  }

  /**
   * Creates directories specified in provided path.
   * 
   * @param dirName Directory path that needs to be created.
   * @throws XmlSerializationException Serialization xml request error occured
   * @throws CreateDirsErrorException Mkdir failed.
   * @throws PathTooLongException Directory path is too long
   */
  public void createDirectories( String dirName )
    throws AuthorizationIOException, PathTooLongException, CreateDirsErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException,
    InputDataListElemsValidationException, InputDataValidationException, ApiRequestException
  {
    // Paths longer than 255 characters are rejected before any request is made.
    if( dirName.length() > 255 )
    {
      throw new PathTooLongException( "Directory path is not allowed by server: " + dirName );
    }
    LinkedList<DirMetaInfo> paths = new LinkedList<DirMetaInfo>();
    // Collects each ancestor prefix, starting from the second slash. For "/a/b/c/d" the indices 2,
    // 4 and 6 give "/a/b" and "/a/b/c", so "/a" and the full path are not included. "/abc" gives
    // an empty list, because the second search starts at index 0 and the loop needs an index above
    // 0.
    int from = dirName.indexOf( '/', 1 );
    from = dirName.indexOf( '/', from + 1 );
    while( from > 0 )
    {
      paths.add( new DirMetaInfo( dirName.substring( 0, from ) ) );
      from = dirName.indexOf( '/', from + 1 );
    }

    // directories are sent in batches of at most 100 paths
    int maxItems = 100;
    // Parents are sent before children, in batches; 250 paths go out as 0–100, 100–200 and
    // 200–250. If one batch throws, the later batches are not sent.
    for( int i = 0; i < paths.size(); i += maxItems )
    {
      int toIndex = i + maxItems;
      if( toIndex > paths.size() )
      {
        toIndex = paths.size();
      }
      List<DirMetaInfo> sublist = paths.subList( i, toIndex );
      createDirs( sublist );
    }
  }

  /**
   * Each call gets its own session and runs the optional local validation before the single
   * createDirs request.
   */
  public void createDirs( List<DirMetaInfo> paths )
    throws AuthorizationIOException, CreateDirsErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException,
    InputDataListElemsValidationException, InputDataValidationException, ApiRequestException
  {
    try
    {
      AuthToken token = getSession();
      CreateDirsRequestData data = new CreateDirsRequestData( paths );
      if( api.validationEnabled )
      {
        api.authProvider.validate( token );
        data.validateRequestData();
      }
      api.createDirs( token, data );
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
    catch( CreateDirsErrorException e )
    {
      // As with moves, only errors without details are reported, and the exception is always
      // rethrown.
      if( e.getDetails() == null )
      {
        ErrorHandler.reportApiError( e, null );
      }
      throw e;
    }
  }

  /**
   * Mass delete for files / directories.
   * 
   * @param files List of file to delete
   * @throws XmlSerializationException Serialization xml request error occured
   * @throws RequestDataValidationException The content of request doesn't meet the requirements
   */
  public void deleteFiles( List<? extends DeleteInfo> files )
    throws AuthorizationIOException, MassDeleteErrorException, XmlSerializationException, RequestDataValidationException, ApiRequestException
  {
    try
    {
      // The list is copied because the wildcard element type cannot be passed as List<DeleteInfo>;
      // no local validation runs here.
      api.massDelete( getSession(), new ArrayList<DeleteInfo>( files ) );
    }
    catch( MassDeleteErrorException e )
    {
      if( e.getDetails() == null )
      {
        ErrorHandler.reportApiError( e, null );
      }
      throw e;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Removes an existing file.
   * 
   * @param file Full file path to delete
   * @throws FilenameValidationException Filename is not allowed by server
   * @throws PathLengthValidationException Folder path is not allowed by server
   */
  public void deleteFile( String file )
    throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException,
    PathLengthValidationException, ApiRequestException
  {
    try
    {
      api.deleteFile( getSession(), file );
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Get the tree of folders from disc
   * 
   * @param path Disc path to get tree from.
   * @throws PathLengthValidationException If path is too long
   * @throws FilenameValidationException If filename not allowed by server
   * @return folder from disc
   */
  public MngFileTreeStatus getFolderTree( String path ) throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException,
    ApiRequestException
  {
    try
    {
      return api.listManagerSubfolders( getSession(), path ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Get the tree of files from disc by searching
   * 
   * @param query Query to search
   * @return files matching the query
   */
  public MngFileTreeStatus searchFiles( String query ) throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      return api.searchFiles( getSession(), query ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Get flat tree of files and folders from disc from specified folder path
   * 
   * @param path Disc path to get tree from.
   * @throws FilenameValidationException If filename not allowed by server
   * @throws PathLengthValidationException If path is too long
   * @return file and folder flat list from disc
   */
  public MngFileTreeStatus getFlatTree( String path )
    throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      return api.listManagerFlat( getSession(), path ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Get the tree of last accessed files from disc
   * 
   * @return last accessed files from disc
   */
  public MngFileTreeStatus getLastModifiedTree() throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      return api.listLastModified( getSession() ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  public void unshareFolder( String path, List<UserInfo> users )
    throws AuthorizationIOException, ShareOperationErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException,
    FilenameValidationException, InputDataListElemsValidationException, InputDataValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      AuthToken token = getSession();
      // A null or empty user list sends no request data at all, and validation skips the data
      // check in that case.
      UnshareFolderRequestData data = users == null || users.isEmpty() ? null : new UnshareFolderRequestData( users );
      if( api.validationEnabled )
      {
        api.authProvider.validate( token );
        // The folder path is checked locally only when validation is enabled.
        RequestValidator.validateFilename( path );
        if( data != null )
        {
          data.validateRequestData();
        }
      }
      api.unshareFolder( token, path, data );
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
    catch( ShareOperationErrorException e )
    {
      // With details, the error is reported once if any failed user has a fail code from -1 to -4;
      // other codes are not reported. Without details, it is reported as an API error. Both paths
      // rethrow.
      if( e.getDetails() != null )
      {
        for( FailedShareOperationUser p : e.getDetails().getFailedShares() )
        {
          if( p.getFailCode() < 0 && p.getFailCode() > -5 )
          {
            ErrorHandler.reportException( e );
            break;
          }
        }
      }
      else
      {
        ErrorHandler.reportApiError( e, null );
      }
      throw e;
    }
  }

  public void shareFolder( String path, List<UserPrivilegeInfo> users, String message )
    throws AuthorizationIOException, ShareOperationErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException,
    FilenameValidationException, InputDataListElemsValidationException, InputDataValidationException, PathLengthValidationException, ApiRequestException
  {
    try
    {
      AuthToken token = getSession();
      // Unlike unshareFolder, the request data is always built, even from an empty user list.
      ShareFolderRequestData data = new ShareFolderRequestData( users, message );
      if( api.validationEnabled )
      {
        api.authProvider.validate( token );
        RequestValidator.validateFilename( path );
        data.validateRequestData();
      }
      api.shareFolder( token, path, data );
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
    catch( ShareOperationErrorException e )
    {
      if( e.getDetails() != null )
      {
        for( FailedShareOperationUser p : e.getDetails().getFailedShares() )
        {
          if( p.getFailCode() < 0 && p.getFailCode() > -5 )
          {
            ErrorHandler.reportException( e );
            break;
          }
        }
      }
      else
      {
        ErrorHandler.reportApiError( e, null );
      }
      throw e;
    }
  }

  public boolean isLoggedIn()
  {
    // A non-null session counts as logged in, whatever the current connection state is.
    return session != null;
  }

  /**
   * Gets all file information from disc api
   * 
   * @return file list
   */
  public MetaInfoList getFileList() throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      // The flat list is taken from the response with getAllElements.
      return api.listFiles( getSession() ).data.getAllElements();
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  public UserTimestampsStatus getUserTimestamps() throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException
  {
    try
    {
      return api.getTimestamps( getSession() ).data;
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Creates a public link for an existing file.
   *
   * @param filePath Disc name to create public link for.
   * @param isRegularLink If true, then the regular link is created. If false - gallery link is created.
   * @return The link Id
   * @throws LinkNameMismatchException Link name mismatch
   * @throws XmlSerializationException XML serialization exception
   * @throws DataListExceededValidationException Validation exception
   * @throws InputDataListElemsValidationException Input data list elemts validation exception
   * @throws InputDataValidationException Input data validation exception
   */
  public String createPublicLink( String filePath, boolean isRegularLink ) throws AuthorizationIOException, XmlSerializationException, AuthTokenValidationException,
      DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, LinkNameMismatchException, ApiRequestException
  {
    try
    {
      // A single-entry request; isRegularLink picks between the link and gallery types.
      List<PublicLinkBaseInfo> publicLinks = new ArrayList<PublicLinkBaseInfo>( 1 );
      publicLinks.add( new PublicLinkBaseInfo( filePath, isRegularLink ? PublicLinkType.link : PublicLinkType.gallery ) );
      AuthToken token = getSession();
      CreatePublicLinksRequestData data = new CreatePublicLinksRequestData( publicLinks );
      if( api.validationEnabled )
      {
        api.authProvider.validate( token );
        data.validateRequestData();
      }
      // Only the first entry of the success list is used.
      PublicLinkInfo link = api.createPublicLinks( token, data ).data.getSuccessList()
          .get( 0 );
      if( !filePath.equals( link.getName() ) ) // Совпадает ли имя файла, для которого создается публичная ссылка, с именем, которое указанно в ответе
      {
        throw new LinkNameMismatchException( filePath, link.getName() );
      }
      // The link id is returned only after the returned name matches filePath; otherwise
      // LinkNameMismatchException carries both names.
      return link.getLinkId();
    }
    catch( AuthorizationErrorException e )
    {
      handleAuthError( e );
      throw new ApiRequestException();
    }
  }

  /**
   * Connect to disc.
   *
   * @param connectServices If true, starts the persistent service
   * @return True, if a session exists or was resumed
   */
  public boolean connect( boolean connectServices )
  {
    // With no session, it tries to resume from the saved login and returns false if that fails.
    // connect never changes the connection state itself.
    if( !isLoggedIn() )
    {
      if( !resumeSession( OnetDiscApplication.getInstance().userPrefs.getLogin() ) )
      {
        return false;
      }
      else
      {
        startPersistentService( connectServices );
      }
    }
    else
    {
      startPersistentService( connectServices );
    }
    return true;
  }

  /**
   * Start persistent service
   *
   * @param start If true, starts the service
   */
  private static void startPersistentService( boolean start )
  {
    // Passing false does nothing; the service is stopped elsewhere, in the DISCONNECTED branch of
    // setState.
    OnetDiscApplication app = OnetDiscApplication.getInstance();
    if( start )
    {
      app.startService( new Intent( app, PersistentService.class ) );
    }
  }

}
