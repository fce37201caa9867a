/*
 * Retrofit callback for an address lookup: on a failed or rejected reply it reports -6 to the
 * caller's RequestCallback, on success it fills RobotClient's ip and port and calls connectSocket,
 * and afterwards it drops that callback from pendingCalls.
 */
package com.rallarix.robot.net;

import com.rallarix.robot.entity.DynamicAddress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// On a valid address reply, stores the socket server address and connects to it.
class DynamicAddressCallback implements Callback<DynamicAddress> {
    RobotClient client;
    RequestCallback callback;
    long userId;
    String session;

    @Override
    public void onFailure(Call<DynamicAddress> call, Throwable t) {
        this.callback.onFail(-6, "get address fail");
        this.client.pendingCalls.remove(callback);
    }

    @Override
    public void onResponse(Call<DynamicAddress> call, Response<DynamicAddress> response) {
        if (response.body() == null || response.body().getRet() != 0) {
            this.callback.onFail(-6, "get address fail");

        } else {
            this.client.ip = response.body().getServer();
            // A non-numeric port throws NumberFormatException here, before connectSocket and the
            // map removal below.
            this.client.port = Integer.parseInt(response.body().getPort());
            this.client.connectSocket(this.userId, this.session, this.callback);
        }
        this.client.pendingCalls.remove(callback);
    }
}
