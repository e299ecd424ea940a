/*
 * Callback that a render task invokes on its pool thread once a page's low-resolution image is
 * saved.
 */
package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;

public interface IRendererEvents {

    void PDFCompleted(Page pagenum);
}
