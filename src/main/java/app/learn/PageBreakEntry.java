package app.learn;

import app.proxy.ContextUtils;

/**
 * Page break in lesson content
 */
public final class PageBreakEntry extends ContextUtils {}
