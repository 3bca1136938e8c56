/*
 * Decorates another SSLSocketFactory. Every createSocket overload forwards its arguments to the
 * delegate and passes the result through enableTls before returning it, while the cipher-suite
 * queries are forwarded unchanged. The only state is the delegate, so one instance can serve any
 * number of connections.
 */
package com.pelrorex.club.common.utils.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory and turns TLS 1.1 and 1.2 on for every socket it makes (old Androids
 * support them but leave them off).
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * These versions are added on top of what the socket already enables. A version missing from
     * getSupportedProtocols is skipped rather than set, because setEnabledProtocols rejects names
     * the socket does not support.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    /**
     * Layered variant: it wraps an existing socket s for host:port, and autoClose decides whether
     * closing the SSL socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds the TLS versions the socket supports to the ones it already has enabled.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The LinkedHashSet keeps the socket's existing order and drops duplicates. For
            // example, enabled [TLSv1] with supported [TLSv1, TLSv1.1, TLSv1.2] gives [TLSv1,
            // TLSv1.1, TLSv1.2], and a TLSv1.2 that was already enabled is not listed twice.
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
