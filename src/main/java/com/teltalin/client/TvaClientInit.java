/*
 * Client entry point that sets up client networking once, then checks for a pending debug menu
 * request at the end of every client tick.
 */
package com.teltalin.client;

import com.teltalin.network.TvaNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class TvaClientInit implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        TvaNetwork.initClient();
        ClientTickEvents.END_CLIENT_TICK.register(client -> TvaClient.debugOpenMenuIfRequested());
    }
}
