/*
 * Keeps an ordered list of system patterns, loaded from preferences as JSON and keyed by the
 * current system's language prefix. It maps a prefixed account to the system id of the first
 * pattern that accepts it. Both methods lock the list, so a lookup never sees a half-rebuilt list.
 */
package hk.com.elridex.spmobile.sptraderprohd.service;

import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.common.SystemPattern;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class AccountMappingManager {

	public final String tag = getClass().getName();

	private List<SystemPattern> rules = new ArrayList<>();

	private ApiApplication application;

	public AccountMappingManager(ApiApplication application) {
		this.application = application;
	}

	/**
	 * Returns null when no pattern matches, when the list is empty, or when a validator throws.
	 */
	public String findMatchingSystemId(String prefixAccount) {
		synchronized (this.rules) {
			try {
				for (SystemPattern rule : this.rules) {
					if (rule.getValidator().isValid(prefixAccount)) {
						return rule.getSystemId();
					}
				}
			} catch (Exception e) {
				SPLog.e(tag, "getMatchedSystemId", e);
			}

			return null;
		}
	}

	public void buildAccountMapping() {
		synchronized (this.rules) {
			try {
				String langPrefix = LocalePrefixUtil.parseLangPrefix(this.application.getCurrentSystemId());
				// Skips the rebuild when the first rule's system id has the same language prefix
				// as the current system; an empty list always reloads.
				if (CollectionUtils.size(this.rules) > 0) {
					SystemPattern testItem = this.rules.get(0);
					if (StringUtils.equals(langPrefix, LocalePrefixUtil.parseLangPrefix(testItem.getSystemId()))) {
						// Skip build account mapping
						SPLog.d(tag, "Skip buildAccountMapping");
						return;
					}
				}
				this.rules.clear();
				String prefKey = this.application.buildPreferenceKey("AccountMappingRules-", langPrefix);
				String jsonRules = this.application.getPreferenceStore().getString(prefKey, StringUtils.EMPTY);
				if (StringUtils.isNotEmpty(jsonRules)) {
					// Each rule's validator is prepared before the rule joins the list, which
					// findMatchingSystemId relies on. If parsing or preparing throws, the rules
					// added so far stay in the list.
					List<SystemPattern> rules = this.application.getGson().fromJson(jsonRules, new TypeToken<List<SystemPattern>>() {
					}.getType());
					for (SystemPattern rule : rules) {
						rule.ensureValidator();
						this.rules.add(rule);
					}
				}
			} catch (Exception e) {
				SPLog.e(tag, "buildRules", e);
			}
		}
	}
}
