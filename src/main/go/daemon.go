package gmitohtml

import (
	"bufio"
	"crypto/ecdsa"
	"crypto/elliptic"
	"crypto/rand"
	"crypto/tls"
	"crypto/x509"
	"crypto/x509/pkix"
	_ "embed"
	"fmt"
	"html"
	"io"
	"log"
	"math/big"
	"net"
	"net/http"
	"net/url"
	"strings"
	"time"
)

// style is the text of Gmitohtml.StyleCSS, written to style.css by the build.
//
//go:embed style.css
var style string

var lastRequest int64

// LastRequestTime returns the Unix time in seconds of the daemon's latest request, 0 before any.
func LastRequestTime() int64 {
	mu.Lock()
	defer mu.Unlock()
	return lastRequest
}

// StartDaemon listens on host:port and serves the daemon's pages over HTTP, or over HTTPS with a
// self-signed certificate, on its own goroutine.
func StartDaemon(host, port string, https bool) {
	l, err := net.Listen("tcp", net.JoinHostPort(host, port))
	if err != nil {
		log.Println(err)
		return
	}
	if https {
		key, _ := ecdsa.GenerateKey(elliptic.P256(), rand.Reader)
		cert := &x509.Certificate{SerialNumber: big.NewInt(1), Subject: pkix.Name{CommonName: host}, NotAfter: time.Now().AddDate(10, 0, 0), DNSNames: []string{host}}
		der, _ := x509.CreateCertificate(rand.Reader, cert, cert, &key.PublicKey, key)
		l = tls.NewListener(l, &tls.Config{Certificates: []tls.Certificate{{Certificate: [][]byte{der}, PrivateKey: key}}})
	}
	go http.Serve(l, http.HandlerFunc(serve))
}

// page writes a daemon page: the stylesheet, the navigation bar showing address, then content.
func page(w http.ResponseWriter, status int, address, content string) {
	w.Header().Set("Content-Type", "text/html; charset=utf-8")
	w.WriteHeader(status)
	fmt.Fprintf(w, `<!DOCTYPE html>
<html><head><meta charset="utf-8"><style>%s</style></head><body>
<div id="navigationbar"><form action="/"><input id="navigationaddress" name="url" value="%s">
<a class="navlink" href="/">Bookmarks</a></form></div>
<div id="content">%s</div>
</body></html>
`, style, html.EscapeString(address), content)
}

func serve(w http.ResponseWriter, r *http.Request) {
	mu.Lock()
	lastRequest = time.Now().Unix()
	mu.Unlock()
	if q := r.URL.Query(); r.URL.Path == "/" && q.Has("url") {
		if u, err := url.Parse(q.Get("url")); err == nil && u.Scheme == "gemini" && u.Host != "" {
			href, _ := daemonURL(u, "")
			http.Redirect(w, r, href, http.StatusFound)
		} else {
			page(w, http.StatusBadRequest, q.Get("url"), html.EscapeString(ErrInvalidURL.Error()))
		}
		return
	}
	if r.URL.Path == "/" {
		list := ""
		mu.Lock()
		for _, b := range bookmarks {
			list += "=> " + b[0] + " " + b[1] + "\n"
		}
		mu.Unlock()
		if list == "" {
			list = "No bookmarks.\n"
		}
		page(w, http.StatusOK, "", string(Convert([]byte(list), "")))
		return
	}
	if !strings.HasPrefix(r.URL.Path, "/gemini/") {
		http.NotFound(w, r)
		return
	}
	u := "gemini://" + strings.TrimPrefix(r.RequestURI, "/gemini/")
	status, meta, body, err := fetch(u)
	switch {
	case err != nil:
		page(w, http.StatusBadGateway, u, html.EscapeString(err.Error()))
	case status[0] == '2' && (meta == "" || strings.HasPrefix(meta, "text/gemini")):
		page(w, http.StatusOK, u, string(Convert(body, u)))
	case status[0] == '2':
		w.Header().Set("Content-Type", meta)
		w.Write(body)
	case status[0] == '3':
		base, _ := url.Parse(u)
		href, _ := daemonURL(base, meta)
		http.Redirect(w, r, href, http.StatusFound)
	default:
		page(w, http.StatusBadGateway, u, html.EscapeString(status+" "+meta))
	}
}

// fetch requests the gemini URL u and returns the status and meta of its header line, and the body.
func fetch(u string) (status, meta string, body []byte, err error) {
	p, err := url.Parse(u)
	if err != nil {
		return "", "", nil, err
	}
	port := p.Port()
	if port == "" {
		port = "1965"
	}
	conf := &tls.Config{InsecureSkipVerify: true}
	var cert *CertConfig
	prefix := ""
	mu.Lock()
	for k, v := range certs {
		if strings.HasPrefix(u, k) && len(k) >= len(prefix) {
			prefix, cert = k, v
		}
	}
	mu.Unlock()
	if cert != nil {
		pair, err := tls.X509KeyPair([]byte(cert.Cert), []byte(cert.Key))
		if err != nil {
			return "", "", nil, ErrInvalidCertificate
		}
		conf.Certificates = []tls.Certificate{pair}
	}
	c, err := tls.Dial("tcp", net.JoinHostPort(p.Hostname(), port), conf)
	if err != nil {
		return "", "", nil, err
	}
	defer c.Close()
	if _, err = io.WriteString(c, u+"\r\n"); err != nil {
		return "", "", nil, err
	}
	rd := bufio.NewReader(c)
	header, err := rd.ReadString('\n')
	if err != nil {
		return "", "", nil, err
	}
	status, meta, _ = strings.Cut(strings.TrimSpace(header), " ")
	if status == "" {
		return "", "", nil, fmt.Errorf("invalid header %q", header)
	}
	body, _ = io.ReadAll(rd)
	return status, meta, body, nil
}
