/*
 * Lets an implementer be handed an Android Context through a setter.
 */
package com.valrario.bike.persistence.base;

import android.content.Context;

public interface IBindContext {
    void setContext(Context context);
}
