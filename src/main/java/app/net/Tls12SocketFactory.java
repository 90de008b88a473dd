/*
 * Wraps the socket factory of a fresh TLS SSLContext and sends every socket it makes through
 * enableTls12. Cipher suite queries go straight to the delegate. Each createSocket overload passes
 * its arguments on unchanged, so the sockets differ from the delegate's only in their enabled
 * protocol list.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    /**
     * Any KeyManagementException or NoSuchAlgorithmException from getInstance or init propagates,
     * and no factory is built.
     */
    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make init fall back to the platform
        // defaults.
        sslContext.init(null, null, null);
        this.delegate = sslContext.getSocketFactory();
    }

    // restricts SSL sockets to TLS 1.2 only
    public static Socket enableTls12(Socket socket) {
        // Non-SSL sockets come back unchanged. On SSL sockets the protocol list is set before the
        // caller can start a handshake.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connected socket; autoClose decides whether closing the SSL
        // socket also closes the one beneath it.
        return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The socket is not connected yet, but the TLS 1.2 limit is already set when it connects
        // later.
        return enableTls12(this.delegate.createSocket());
    }
}
