/*
 * Callback through which a state picker hands the chosen StateModel back.
 */
package com.mitatra.listeners;

import com.mitatra.model.StateModel;

public interface StateDialogResult {
    public void setState(StateModel stateModel);
}
