package com.zenralix.stubs;

import com.google.protobuf.nano.MessageNano;
import com.zenralix.pslocker.FeedbackProto;
import com.zenralix.pslocker.PayloadCodec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server's feedback API: decrypts the FeedbackRequest with the app's codec under
 * ApiClient's feedback key, keeps it in {@link #received} and answers a FeedbackResult of status 1.
 * While a test sets {@link #down} it answers 503 instead, as a server that is down.
 */
public final class FeedbackEndpoint {
    private static final double FEEDBACK_KEY = 4.37213640136E07;
    /** The feedback accepted, oldest first. */
    public static final List<FeedbackProto.FeedbackRequest> received = new CopyOnWriteArrayList<>();
    public static volatile boolean down;

    static void add(StandInServer server) {
        server.addApi("feedback", "/v1/feedback", exchange -> {
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            received.add(MessageNano.mergeFrom(new FeedbackProto.FeedbackRequest(),
                    PayloadCodec.decrypt(StandInServer.readBody(exchange), FEEDBACK_KEY)));
            FeedbackProto.FeedbackResult result = new FeedbackProto.FeedbackResult();
            result.status = 1;
            StandInServer.reply(exchange, PayloadCodec.encrypt(MessageNano.toByteArray(result), FEEDBACK_KEY));
        });
    }
}
