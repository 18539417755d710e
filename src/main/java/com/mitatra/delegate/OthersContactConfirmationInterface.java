/*
 * Callback that receives a confirmed contact as an OthersContactModel.
 */
package com.mitatra.delegate;

import com.mitatra.model.OthersContactModel;

public interface OthersContactConfirmationInterface {

	void setContactDetails(OthersContactModel othersContactModel);
}
