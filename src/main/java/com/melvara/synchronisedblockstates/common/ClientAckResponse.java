package com.melvara.synchronisedblockstates.common;

/**
 * The client's answer to a block state sync. Written as an enum ordinal, so only append new values.
 */
public enum ClientAckResponse implements IClientAckResponse
{
	OK(false, false),
	CLIENT_MISSING_ENTRIES(true, false),
	SERVER_MISSING_ENTRIES(false, true),
	BOTH_MISSING_ENTRIES(true, true);

	private final boolean clientAtFault;
	private final boolean serverAtFault;

	ClientAckResponse(boolean clientAtFault, boolean serverAtFault)
	{
		this.clientAtFault = clientAtFault;
		this.serverAtFault = serverAtFault;
	}

	@Override
	public boolean isSuccess()
	{
		return isOkay();
	}

	@Override
	public boolean isClientAtFault()
	{
		return clientAtFault;
	}

	@Override
	public boolean isServerAtFault()
	{
		return serverAtFault;
	}
}
