/*
 * Runs DyskApiClient end to end against DiskServer with one test per group of remote calls:
 * registration and login, listing, transfers, folders, move and copy, delete, zip, thumbnails,
 * public links, sharing, and the errors the server reports. Each test gets a new data folder and
 * server from startServer and a token from newUser. Results are checked through further calls, so
 * the order of steps within a test matters. JUnit runs stopServer after every test, even one that
 * fails.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.storage.ObjectStorage;
import pl.privozo.dysk.api.data.common.DeleteDirInfo;
import pl.privozo.dysk.api.data.common.DeleteFileInfo;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.common.FileMetaInfo;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.common.PublicLinkType;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeState;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.data.request.CopyRequestData;
import pl.privozo.dysk.api.data.request.CreateDirsRequestData;
import pl.privozo.dysk.api.data.request.CreatePublicLinksRequestData;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.request.ShareFolderRequestData;
import pl.privozo.dysk.api.data.response.FileListStatus;
import pl.privozo.dysk.api.data.response.FilePutStatus;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.MoveCopyFilesStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationFailedException;
import pl.privozo.dysk.api.exception.apierror.filesystem.FilesystemErrorException;
import stubs.server.DiskServer;

/**
 * The API client's remote calls, one test per group, through DyskApiClient as the app builds it,
 * against the disk server's stand-in on a free port over a temporary data folder.
 */
public class RemoteCallsTest {

    /**
     * This root folder holds every user's own paths. A folder shared with another user appears to
     * that user without it, as /trip in shareAcceptRejectAndUnshare.
     */
    private static final String DOCS = "/Sky Moje Dokumenty";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private DiskServer server;
    private DyskApiClient api;

    @Before
    public void startServer() throws IOException {
        // A new folder per test keeps users and files from one test out of the next.
        data = tmp.newFolder("disk");
        // Port 0 lets the server take a free port, which port() reads back for the client's host.
        server = DiskServer.start(0, data);
        api = new DyskApiClient(new BaseApiClient(new ApiConnection("RemoteCallsTest"), false), "127.0.0.1:" + server.port(), false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Registers with a fixed password, then logs in. The client's authProvider pairs the returned
     * token with the email, giving the AuthToken that the other calls take.
     */
    private AuthToken newUser(String email) throws Exception {
        api.register(email, "secret1");
        return api.authProvider.createToken(email, api.login(email, "secret1", null).data.getToken());
    }

    /**
     * Writes the bytes into the temporary root so that upload has a real file. The file is named
     * by content length, so two uploads of equal length in one test reuse the same local file. For
     * example, the one-byte files in deleteSeveral are uploaded one after the other.
     */
    private File localFile(String name, byte[] content) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * Keeps only the parsed put status, and the monitor ignores all progress.
     */
    private FilePutStatus upload(AuthToken t, String name, byte[] content) throws Exception {
        return api.uploadFile(t, localFile("up-" + content.length, content), name, monitor()).data;
    }

    /**
     * No monitor is passed (null), and the whole body is collected in memory.
     */
    private byte[] download(AuthToken t, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        api.downloadFile(t, name, out, null);
        return out.toByteArray();
    }

    /**
     * Reads top-level elements only. Child lists are not walked, so nested items never appear in
     * the result.
     */
    private static List<String> names(MngFileTreeStatus tree) {
        List<String> names = new ArrayList<String>();
        for (MngMetaInfElem e : tree.getElemList().getElements()) {
            names.add(e.getStringProperty("name"));
        }
        return names;
    }

    /**
     * Gives MD5 as lower-case hex, the form the server's hash fields are compared with. %02x keeps
     * leading zeros, so the byte 0x0a gives "0a".
     */
    private static String md5(byte[] content) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * A monitor that does nothing on any callback, for calls that require one.
     */
    private static TransferMonitor monitor() {
        return new TransferMonitor() {
            @Override public void onContentLength(long length) { }
            @Override public void onBytesProgress(long bytes) { }
            @Override public void onComplete() { }
            @Override public void onAborted() { }
            @Override public void onFailure() { }
        };
    }

    @Test
    public void registerLogInAndRulesParam() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        // The token must be 64 characters, all digits or lower-case letters.
        assertTrue(t.getToken().matches("[0-9a-z]{64}"));
        // rules-accepted-www is 0 for a new user. acceptRules sets it, and the fresh login shows
        // that the value is kept on the server rather than in the token.
        assertEquals("0", api.getParam(t, "rules-accepted-www").data.getParamValue());
        assertEquals("1", api.acceptRules(t, "1").data.getParamValue());
        AuthToken again = api.authProvider.createToken("ann@privozo.pl", api.login("ann@privozo.pl", "secret1", null).data.getToken());
        assertEquals("1", api.getParam(again, "rules-accepted-www").data.getParamValue());
    }

    @Test
    public void listShowsStoredFilesAndFolders() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        api.createDirs(t, new CreateDirsRequestData(DOCS + "/docs"));
        upload(t, DOCS + "/docs/a b.txt", "hello".getBytes(StandardCharsets.UTF_8));

        FileListStatus list = api.listFiles(t).data;
        // The file list gives full paths, both for the file and for its folder. A size of 5 and
        // the MD5 match the five bytes of "hello".
        FileMetaInfo file = list.getPrivateElements().getFiles().get(0);
        assertEquals(DOCS + "/docs/a b.txt", file.getName());
        assertEquals(5, file.getSize());
        assertEquals(md5("hello".getBytes(StandardCharsets.UTF_8)), file.getHash());
        assertEquals(DOCS + "/docs", list.getPrivateElements().getDirs().get(0).getName());
        assertEquals(Arrays.asList(DOCS + "/docs"), names(api.listManagerFlat(t, null).data));
        // The quota counts exactly the five stored bytes as used space.
        assertEquals(5, api.getQuota(t).data.getUsedSpace());
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        // 100000 random bytes from a fixed seed, so a failure repeats with the same content.
        byte[] content = new byte[100000];
        new java.util.Random(1).nextBytes(content);
        FilePutStatus put = upload(t, DOCS + "/data.bin", content);
        // The hash and size that the server reports must match the local content before the
        // download is compared.
        assertEquals(md5(content), put.getHash());
        assertEquals(content.length, put.getSize());
        assertArrayEquals(content, download(t, DOCS + "/data.bin"));
    }

    @Test
    public void createFolders() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        // Sends the parent ahead of the child in one request. Listing the subfolders of /a gives
        // /a itself with /a/b as its child, so both levels exist.
        api.createDirs(t, new CreateDirsRequestData(Arrays.asList(new DirMetaInfo(DOCS + "/a"), new DirMetaInfo(DOCS + "/a/b"))));
        MngMetaInfElem a = api.listManagerSubfolders(t, DOCS + "/a").data.getElemList().getElements().get(0);
        assertEquals("dir", a.getStringProperty("type"));
        assertEquals(DOCS + "/a/b", a.getChildElementList().getElements().get(0).getStringProperty("name"));
    }

    @Test
    public void moveAndCopy() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        byte[] content = "moved".getBytes(StandardCharsets.UTF_8);
        upload(t, DOCS + "/x.txt", content);

        MoveCopyFilesStatus moved = api.moveFiles(t, new MoveRequestData(DOCS + "/x.txt", DOCS + "/y.txt")).data;
        assertEquals(DOCS + "/y.txt", moved.getSuccessList().get(0).getName());
        assertEquals(md5(content), moved.getSuccessList().get(0).getHash());
        // After a move the source is gone, so downloading it raises the filesystem error.
        assertThrows(FilesystemErrorException.class, () -> download(t, DOCS + "/x.txt"));

        // The client has no copy method; the request is built the way its other calls are.
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", t.getAuthorization());
        // Builds the request the way the client's own calls do. It is a POST to the FILES section
        // with the COPY method as the query, the token in Authorization and the copy data as the
        // body. The handler expects status 200 and parses a MoveCopyFilesStatus.
        MoveCopyFilesStatus copied = api.client.execute(RequestFactory.create(HttpMethod.POST,
                api.urlBuilder.uriForItem(ApiSection.FILES, ApiMethod.COPY), h, new CopyRequestData(DOCS + "/y.txt", DOCS + "/z.txt")),
                new XmlResponseHandler<MoveCopyFilesStatus>(MoveCopyFilesStatus.class, 200)).data;
        assertEquals(DOCS + "/z.txt", copied.getSuccessList().get(0).getName());
        // A copy keeps its source, so y.txt and z.txt both hold the same bytes.
        assertArrayEquals(content, download(t, DOCS + "/y.txt"));
        assertArrayEquals(content, download(t, DOCS + "/z.txt"));
    }

    @Test
    public void deleteSeveral() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        api.createDirs(t, new CreateDirsRequestData(DOCS + "/old"));
        upload(t, DOCS + "/old/1.txt", new byte[] {1});
        upload(t, DOCS + "/2.txt", new byte[] {2, 2});
        upload(t, DOCS + "/keep.txt", new byte[] {3});

        // One request deletes the file in old, then old itself, then 2.txt, and only keep.txt is
        // left at the top level.
        api.massDelete(t, Arrays.<DeleteInfo>asList(new DeleteFileInfo(DOCS + "/old/1.txt"), new DeleteDirInfo(DOCS + "/old"),
                new DeleteFileInfo(DOCS + "/2.txt")));
        assertEquals(Arrays.asList(DOCS + "/keep.txt"), names(api.listManagerFlat(t, null).data));
    }

    @Test
    public void zipOfFolderAndFile() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        api.createDirs(t, new CreateDirsRequestData(DOCS + "/a"));
        upload(t, DOCS + "/a/x.txt", "xx".getBytes(StandardCharsets.UTF_8));
        upload(t, DOCS + "/b.txt", "bbb".getBytes(StandardCharsets.UTF_8));

        final Map<String, ByteArrayOutputStream> unpacked = new HashMap<String, ByteArrayOutputStream>();
        // Collects each zip entry in memory under its name. deleteObject drops an entry, and
        // commit does nothing here.
        ObjectStorage storage = new ObjectStorage() {
            @Override public OutputStream openStream(String name, long size) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                unpacked.put(name, out);
                return out;
            }
            @Override public void deleteObject(String name) { unpacked.remove(name); }
            @Override public void commit() { }
        };
        // The entry names drop the root prefix: the folder's file comes back as a/x.txt and the
        // loose file as b.txt.
        api.zipFiles(t, new ArrayList<String>(Arrays.asList(DOCS + "/a", DOCS + "/b.txt")), storage, monitor());
        assertEquals(2, unpacked.size());
        assertEquals("xx", unpacked.get("a/x.txt").toString("UTF-8"));
        assertEquals("bbb", unpacked.get("b.txt").toString("UTF-8"));
    }

    @Test
    public void thumbnailOfAnUploadedImage() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 640x480 PNG, for which the test expects a thumbnail of size A to measure 187x120.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        String hash = upload(t, DOCS + "/photo.png", png.toByteArray()).getHash();

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        RequestHeaders h = new RequestHeaders();
        h.add("Authorization", t.getAuthorization());
        // Thumbnails are asked for by content hash, not by path, so id is the MD5 from the upload.
        // StatusResponseHandler writes the raw body into the jpeg stream.
        api.getThumbnails(new ArrayList<String>(Arrays.asList("size=A", "id=" + hash)), h, new StatusResponseHandler(jpeg));
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
        assertEquals(187, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
    }

    @Test
    public void publicLinkCreateListDelete() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        upload(t, DOCS + "/x.jpg", new byte[] {1, 2, 3});

        PublicLinkInfo link = api.createPublicLinks(t, new CreatePublicLinksRequestData(DOCS + "/x.jpg", PublicLinkType.link))
                .data.getSuccessList().get(0);
        assertEquals(DOCS + "/x.jpg", link.getName());
        assertTrue(link.getLinkId().matches("[0-9A-Za-z]{5}"));
        PublicLinkListStatus list = api.listPublicLinks(t).data;
        // listPublicLinks returns the same id under the file links. After deletePublicLink that
        // list is empty.
        assertEquals(link.getLinkId(), list.getFileLinks().get(0).getLinkId());

        api.deletePublicLink(t, link.getLinkId());
        assertTrue(api.listPublicLinks(t).data.getFileLinks().isEmpty());
    }

    @Test
    public void shareAcceptRejectAndUnshare() throws Exception {
        AuthToken ann = newUser("ann@privozo.pl");
        AuthToken bob = newUser("bob@privozo.pl");
        api.createDirs(ann, new CreateDirsRequestData(DOCS + "/trip"));
        upload(ann, DOCS + "/trip/p.txt", "photo".getBytes(StandardCharsets.UTF_8));
        // A read-only invitation for bob, with a message he can fetch later through
        // sendShareMessage.
        ShareFolderRequestData invite = new ShareFolderRequestData(new UserPrivilegeInfo("bob@privozo.pl", UserPrivilegesType.r), "see it");

        assertEquals(DOCS + "/trip", api.shareFolder(ann, DOCS + "/trip", invite).data.getShared());
        // Bob sees the share as /trip, without ann's root folder, and in state 0 before he accepts
        // it.
        MngMetaInfElem incoming = api.listManagerFlat(bob, null).data.getElemList().getElements().get(0);
        assertEquals("/trip", incoming.getStringProperty("name"));
        assertEquals(Integer.valueOf(0), incoming.getIntegerProperty("state"));
        assertEquals("see it", api.sendShareMessage(bob, "/trip").data.getMessage());

        // Once he has accepted, bob reads the file under his own path /trip.
        api.acceptShare(bob, "/trip");
        assertArrayEquals("photo".getBytes(StandardCharsets.UTF_8), download(bob, "/trip/p.txt"));

        // When bob deletes the share, it leaves his list, and ann's folder keeps state code 2 for
        // him in its users property.
        api.deleteShare(bob, "/trip");
        assertTrue(api.listManagerFlat(bob, null).data.getElemList().getElements().isEmpty());
        MngMetaInfElem own = api.listManagerFlat(ann, null).data.getElemList().getElements().get(0);
        assertEquals(2, ((UserPrivilegeState) ((List<?>) own.getProperty("users")).get(0)).getStateCode());

        // Sharing again brings the folder back to bob's list. unshareFolder by the owner then
        // removes it for bob and clears ann's shared flag.
        api.shareFolder(ann, DOCS + "/trip", invite);
        assertEquals(1, api.listManagerFlat(bob, null).data.getElemList().getElements().size());
        assertEquals(DOCS + "/trip", api.unshareFolder(ann, DOCS + "/trip", null).data.getUnshared());
        assertTrue(api.listManagerFlat(bob, null).data.getElemList().getElements().isEmpty());
        assertFalse(api.listManagerFlat(ann, null).data.getElemList().getElements().get(0).isShared());
    }

    @Test
    public void wrongPasswordRaisesAuthorizationFailed() throws Exception {
        newUser("ann@privozo.pl");
        // The wrong password gives error A4 with nauth code -4, the same mapping that
        // ApiErrorFactoryTest checks.
        AuthorizationFailedException e = assertThrows(AuthorizationFailedException.class,
                () -> api.login("ann@privozo.pl", "secret2", null));
        assertEquals("A4", e.getErrorCode());
        assertEquals(Integer.valueOf(-4), e.getNauthCode());
    }

    @Test
    public void missingPathRaisesFilesystemError() throws Exception {
        AuthToken t = newUser("ann@privozo.pl");
        // F2 gives the plain FilesystemErrorException rather than a subclass, which the getClass
        // check asserts.
        FilesystemErrorException e = assertThrows(FilesystemErrorException.class, () -> download(t, DOCS + "/none.txt"));
        assertEquals(FilesystemErrorException.class, e.getClass());
        assertEquals("F2", e.getErrorCode());
    }

    @Test
    public void userMarkedBlockedGetsA11() throws Exception {
        newUser("ann@privozo.pl");
        // Appends blocked=true to the user's properties file while the server is running, so the
        // next login answers A11. Opening the file in append mode keeps what registration wrote
        // there.
        try (FileOutputStream out = new FileOutputStream(new File(data, "users/ann@privozo.pl/user.properties"), true)) {
            out.write("blocked=true\n".getBytes(StandardCharsets.UTF_8));
        }
        AuthorizationErrorException e = assertThrows(AuthorizationErrorException.class,
                () -> api.login("ann@privozo.pl", "secret1", null));
        assertEquals("A11", e.getErrorCode());
    }
}
