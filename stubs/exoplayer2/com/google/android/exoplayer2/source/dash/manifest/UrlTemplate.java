/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a DASH segment URL template with $RepresentationID$,
 * $Number$, $Bandwidth$ and $Time$ (optionally with a %0Nd width) and $$ for a dollar sign.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlTemplate {
    /**
     * An unknown identifier or a lone dollar sign is left in the URL unchanged in this stub, while
     * ExoPlayer's UrlTemplate.compile rejects such a template with IllegalArgumentException.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time|)(%0[0-9]+d)?\\$");

    private final String template;

    public static UrlTemplate compile(String template) {
        return new UrlTemplate(template);
    }

    private UrlTemplate(String template) {
        this.template = template;
    }

    public String buildUri(String representationId, int segmentNumber, int bandwidth, long time) {
        final Matcher matcher = IDENTIFIER.matcher(template);
        final StringBuffer uri = new StringBuffer();
        while (matcher.find()) {
            final String format = matcher.group(2) != null ? matcher.group(2) : "%d";
            final String value;
            switch (matcher.group(1)) {
                case "RepresentationID":
                    value = representationId;
                    break;
                case "Number":
                    value = String.format(Locale.US, format, segmentNumber);
                    break;
                case "Bandwidth":
                    value = String.format(Locale.US, format, bandwidth);
                    break;
                case "Time":
                    value = String.format(Locale.US, format, time);
                    break;
                default:
                    value = "$";
                    break;
            }
            matcher.appendReplacement(uri, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(uri);
        return uri.toString();
    }
}
