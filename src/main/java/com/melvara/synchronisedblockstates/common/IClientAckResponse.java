/*
 * Reports an ack's success and whether the client or server is at fault; isOkay needs neither
 * fault and does not depend on success.
 */
package com.melvara.synchronisedblockstates.common;

public interface IClientAckResponse
{
	boolean isSuccess();

	default boolean isFail()
	{
		return !isSuccess();
	}

	boolean isClientAtFault();
	boolean isServerAtFault();

	default boolean isOkay()
	{
		return !isClientAtFault() && !isServerAtFault();
	}

	/**
	 * Casts an untyped ack, throwing ClassCastException for any other type.
	 */
	static boolean isSuccess(Object ack)
	{
		return ((IClientAckResponse)ack).isSuccess();
	}

	static boolean isClientAtFault(Object ack)
	{
		return ((IClientAckResponse)ack).isClientAtFault();
	}

	static boolean isServerAtFault(Object ack)
	{
		return ((IClientAckResponse)ack).isServerAtFault();
	}
}
