/*
 * Covers two sending paths between the app, logged in as ME, and a peer XMPP connection. A recall
 * of the app's own message is sent to the peer and, once the server's receipt comes back, replaces
 * the stored copy with a recall notice. A recall from the peer does the same to the peer's
 * message. A file is first uploaded to the stub file server and then sent as a message carrying
 * the file's id and name.
 */
package com.ralreno.oncon.api.core.im.manager;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.Servers;
import stubs.server.im.ImServer;
import unnamed.ImManager;

/** A file through the file server (C2); recall of my own message and of the peer's (C7). */
@RunWith(RobolectricTestRunner.class)
public class MsgSenderTest {

    static final String ME = "13705000031";
    static final String PEER = "13705000032";

    Servers s;
    XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        s = ImTestSupport.start(ME, PEER);
    }

    @After
    public void tearDown() {
        ImTestSupport.end(peer);
    }

    @Test
    public void recallOwnAndPeerMessage() throws Exception {
        appLogin(ME);
        peer = peerLogin(s, PEER);
        // Waiting for ARRIVED before recalling makes sure the message has left and been
        // acknowledged, so the recall refers to a delivered message.
        final SIXmppMessage sent = ImManager.getInstance().getChatManager().createChat(PEER).sendTextMessage("oops", null);
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, sent.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);

        // The collector is registered before the recall is sent, so a fast delivery cannot slip
        // past it.
        StanzaCollector recalls = peer.createStanzaCollector((Stanza st) -> st instanceof Message
                && String.valueOf(((Message) st).getBody()).contains("type=58"));
        ImManager.getInstance().repealMessage(PEER, sent.id, false);
        Message atPeer = recalls.nextResult(10000);
        assertNotNull(atPeer);
        assertTrue(atPeer.getBody().contains("msgid=" + sent.id));
        // the server receipt of the recall turns my stored copy into a recall notice
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, sent.id).contentType
                == SIXmppMessage.ContentType.TYPE_REPEAL);
        // Pending recalls are kept in this map until their receipt arrives; an empty map shows the
        // receipt was matched and the entry removed.
        assertTrue(MsgSender.getInstance().repealMessageHashMap.isEmpty());

        Message theirs = chat(s, ME, "take this back");
        peer.sendStanza(theirs);
        // The peer's message must be stored before its recall is sent, or the recall would find no
        // row to turn into a notice.
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, theirs.getStanzaId()) != null);
        peer.sendStanza(chat(s, ME, ImServer.EXT_PREFIX + "|||type=58|||msgid=" + theirs.getStanzaId()));
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, theirs.getStanzaId()).contentType
                == SIXmppMessage.ContentType.TYPE_REPEAL);
    }

    @Test
    public void fileIsUploadedThenSentWithItsId() throws Exception {
        appLogin(ME);
        peer = peerLogin(s, PEER);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        byte[] data = "file for the peer".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), data);

        StanzaCollector got = peer.createStanzaCollector((Stanza st) -> st instanceof Message
                && String.valueOf(((Message) st).getBody()).contains("type=4|||"));
        // The call returns the message at once while the upload runs; the text message is only
        // sent after the file server has given an id.
        final SIXmppMessage sent = OnconIMCore.getInstance().sendFileMessage(PEER, file.getPath(), SIXmppThreadInfo.Type.P2P);
        Message atPeer = got.nextResult(10000);
        assertNotNull(atPeer);
        // parseExtMsg splits the body into named fields, and the fileid field must name bytes the
        // file server holds that are equal to those written to the file.
        String fileId = OnconIMMessage.parseExtMsg(atPeer.getBody()).get("fileid");
        assertArrayEquals(data, s.http.fileBytes(fileId));
        assertTrue(atPeer.getBody().contains("filename=notes.txt"));
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, sent.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);
    }
}
