// Stand-in for the Datecs printer SDK's ProtocolAdapter (com.datecs.api.printer), written from the
// calls in DPP250 and PagSeguro. The framed protocol is not rebuilt: it reports the protocol off
// and a channel is the plain stream pair.
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int channel) {
        return new Channel();
    }

    public class Channel {
        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }
}
