/*
 * Receives the found position of the presenter's current channel. It marks the search as done even
 * while the presenter is stopped, so later item-count changes do not repeat it. It only asks the
 * view to select the item while the presenter is started.
 */
package com.zenbenex.multiradio.appimpl;

import com.zenbenex.radio.domain.DbChannel;

class PresenterChannelFoundCallback implements FindItemTask.FindChannelCallback {
    final RadioListPresenter presenter;

    PresenterChannelFoundCallback(RadioListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChannelFinded(int position, DbChannel channel) {
        if (presenter.view.needItemSelecting()) {
            presenter.selectItemIsFound = true;
            if (presenter.started) {
                presenter.view.selectItem(position);
            }
        }
    }
}
