// Stand-in for the markdown library's global configuration (package markdownconfig): the providers the app registers
// for code highlighting and task-list checkboxes, read back by the markdown renderer.
package markdownconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.noties.markwon.syntax.SyntaxHighlight;

public final class MarkdownConfig {
    public interface SyntaxHighlightProvider {
        SyntaxHighlight get();
    }

    public interface TaskDrawableProvider {
        Drawable get(Context context);
    }

    private static volatile SyntaxHighlightProvider syntaxHighlightProvider;
    private static volatile TaskDrawableProvider taskDrawableProvider;

    private MarkdownConfig() {
    }

    public static void setSyntaxHighlightProvider(SyntaxHighlightProvider provider) {
        syntaxHighlightProvider = provider;
    }

    public static void setTaskDrawableProvider(TaskDrawableProvider provider) {
        taskDrawableProvider = provider;
    }

    public static SyntaxHighlightProvider getSyntaxHighlightProvider() {
        return syntaxHighlightProvider;
    }

    public static TaskDrawableProvider getTaskDrawableProvider() {
        return taskDrawableProvider;
    }
}
