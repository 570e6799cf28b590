package com.eltator.adv;

/**
 * One ad realization behind TwAdvApi; it answers the same calls as IAdvApi.
 */
public interface IAdvRealize extends IAdvApi {
}
