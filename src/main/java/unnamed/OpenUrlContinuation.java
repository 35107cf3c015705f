package unnamed;

import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;

public final class OpenUrlContinuation extends Zl implements va {
    public final VpnPrefs $callback;
    public int label;

    @Override
    public Object j(Object p1, Object p2) {
        return invoke((l6) p1, (Y5) p2);
    }

    public OpenUrlContinuation(VpnPrefs vpnPrefs, Y5 continuation) {
        super(2, continuation);
        this.$callback = vpnPrefs;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new OpenUrlContinuation(this.$callback, continuation);
    }

    public final Object invoke(l6 coroutineScope, Y5 continuation) {
        return ((OpenUrlContinuation) a(coroutineScope, continuation)).h(ho.a);
    }

    @Override
    public final Object h(Object obj) {
        Jb.c();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        Dj.b(obj);
        this.$callback.setK1(OpenVPNClient.aKiUrl());
        return ho.a;
    }
}
