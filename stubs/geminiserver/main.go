// Stand-in Gemini server, for trying and testing the daemon here: it serves the files of a folder
// over TLS. A directory is served as its index.gmi, and /private/ only to a client that presents
// a certificate.
//
// Usage: go run ./stubs/geminiserver ADDRESS FOLDER CERT.pem KEY.pem
package main

import (
	"bufio"
	"crypto/tls"
	"fmt"
	"log"
	"mime"
	"net/url"
	"os"
	"path"
	"path/filepath"
	"strings"
)

func main() {
	if len(os.Args) != 5 {
		log.Fatal("usage: geminiserver ADDRESS FOLDER CERT.pem KEY.pem")
	}
	cert, err := tls.LoadX509KeyPair(os.Args[3], os.Args[4])
	if err != nil {
		log.Fatal(err)
	}
	l, err := tls.Listen("tcp", os.Args[1], &tls.Config{Certificates: []tls.Certificate{cert}, ClientAuth: tls.RequestClientCert})
	if err != nil {
		log.Fatal(err)
	}
	for {
		c, err := l.Accept()
		if err != nil {
			log.Fatal(err)
		}
		go serve(c.(*tls.Conn), os.Args[2])
	}
}

func serve(c *tls.Conn, folder string) {
	defer c.Close()
	line, err := bufio.NewReader(c).ReadString('\n')
	if err != nil {
		return
	}
	u, err := url.Parse(strings.TrimSpace(line))
	if err != nil || u.Scheme != "gemini" {
		fmt.Fprint(c, "59 Bad request\r\n")
		return
	}
	p := path.Clean("/" + u.Path)
	if strings.HasPrefix(p+"/", "/private/") && len(c.ConnectionState().PeerCertificates) == 0 {
		fmt.Fprint(c, "60 Client certificate required\r\n")
		return
	}
	name := filepath.Join(folder, filepath.FromSlash(p))
	if fi, err := os.Stat(name); err == nil && fi.IsDir() {
		if !strings.HasSuffix(u.Path, "/") {
			u.Path += "/"
			fmt.Fprintf(c, "31 %s\r\n", u)
			return
		}
		name = filepath.Join(name, "index.gmi")
	}
	data, err := os.ReadFile(name)
	if err != nil {
		fmt.Fprint(c, "51 Not found\r\n")
		return
	}
	mimeType := mime.TypeByExtension(path.Ext(name))
	if path.Ext(name) == ".gmi" {
		mimeType = "text/gemini"
	} else if mimeType == "" {
		mimeType = "application/octet-stream"
	}
	fmt.Fprintf(c, "20 %s\r\n", mimeType)
	c.Write(data)
}
