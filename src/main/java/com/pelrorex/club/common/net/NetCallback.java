/*
 * Default ResponseCallback whose hooks do nothing except parsing and error routing. onLoadFinish
 * turns the response text into BaseNet of the DATA type that a subclass fixes, found by walking
 * the class's generic superclasses. onTaskError with a NetError reduces it to an integer code and
 * passes that to the overridable int form.
 */
package com.pelrorex.club.common.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.request.ResponseCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class NetCallback<DATA> implements ResponseCallback<DATA> {

    @Override
    public void onLoadPre() {

    }

    @Override
    public BaseNet<DATA> onLoadFinish(String result) throws Exception {
        // A new Gson is built on every call, and the whole body is parsed as BaseNet. DATA is read
        // from the subclass's generic superclass (a raw subclass gets Object).
        Type type = TypeToken.getParameterized(BaseNet.class, dataType()).getType();
        return new Gson().fromJson(result, type);
    }

    /**
     * Example: for class A<T> extends NetCallback<T> and class B extends A<String>, B is a plain
     * class, A<String> binds T to String, then NetCallback<T> looks T up and binds DATA to String.
     */
    private Type dataType() {
        // Walks up from the subclass, binding each class's type variables, until NetCallback's own.
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Type type = getClass();
        while (type != null) {
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                for (int i = 0; i < args.length; i++) {
                    Type arg = bound.containsKey(args[i]) ? bound.get(args[i]) : args[i];
                    // A type variable with no binding so far becomes Object, so a generic subclass
                    // used without arguments parses DATA as Object.
                    bound.put(raw.getTypeParameters()[i], arg instanceof TypeVariable ? Object.class : arg);
                }
            }
            if (raw == NetCallback.class) {
                // Stops at NetCallback itself, because its superclass carries no DATA binding.
                return bound.containsKey(raw.getTypeParameters()[0]) ? bound.get(raw.getTypeParameters()[0]) : Object.class;
            }
            type = raw.getGenericSuperclass();
        }
        return Object.class;
    }

    /**
     * A null error maps to code 3, the same code RequestTask uses for a missing response, body or
     * parse result.
     */
    @Override
    public void onTaskError(NetError error) {
        if (error != null) {
            onTaskError(error.getErrorCode());
        } else {
            onTaskError(3);
        }
    }

    public void onTaskError(int errorCode) {

    }

    @Override
    public void onTaskSucc(DATA data) {

    }

    @Override
    public void onTaskFinish() {

    }

}
