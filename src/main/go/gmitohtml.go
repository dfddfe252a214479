// Package gmitohtml converts Gemini pages (gemtext) to HTML, and runs a local HTTP daemon that
// browses Gemini for a WebView.
package gmitohtml

import (
	"errors"
	"html"
	"net/url"
	"path"
	"slices"
	"strings"
	"sync"
)

// AppConfig holds the settings that conversion reads.
type AppConfig struct {
	// ConvertImages turns links to images into <img> elements.
	ConvertImages bool
}

// CertConfig is a client certificate and its private key, PEM encoded.
type CertConfig struct {
	Cert, Key string
}

var (
	// ErrInvalidCertificate is shown when a kept client certificate does not parse.
	ErrInvalidCertificate = errors.New("invalid client certificate")
	// ErrInvalidURL is shown for an address that is not a gemini:// URL with a host.
	ErrInvalidURL = errors.New("invalid URL")

	mu     sync.Mutex
	config = &AppConfig{}
	// bookmarks holds the URL and title of each bookmark, in the order added.
	bookmarks [][2]string
	// certs holds the client certificate kept for each URL prefix.
	certs = map[string]*CertConfig{}
)

// GetConfig returns the current configuration.
func GetConfig() *AppConfig {
	mu.Lock()
	defer mu.Unlock()
	return config
}

// SetConfig replaces the configuration.
func SetConfig(c *AppConfig) {
	mu.Lock()
	defer mu.Unlock()
	config = c
}

// AddBookmark keeps a bookmark; a URL already kept gets the new title and keeps its place.
func AddBookmark(u, title string) {
	mu.Lock()
	defer mu.Unlock()
	for i := range bookmarks {
		if bookmarks[i][0] == u {
			bookmarks[i][1] = title
			return
		}
	}
	bookmarks = append(bookmarks, [2]string{u, title})
}

// RemoveBookmark drops the bookmark of URL u.
func RemoveBookmark(u string) {
	mu.Lock()
	defer mu.Unlock()
	bookmarks = slices.DeleteFunc(bookmarks, func(b [2]string) bool { return b[0] == u })
}

// SetClientCertificate keeps the PEM certificate and key that the daemon presents to the URLs
// that start with u.
func SetClientCertificate(u string, cert, key []byte) {
	mu.Lock()
	defer mu.Unlock()
	certs[u] = &CertConfig{Cert: string(cert), Key: string(key)}
}

// daemonURL resolves target against base; a gemini URL becomes the daemon's path for it.
func daemonURL(base *url.URL, target string) (string, *url.URL) {
	t, err := base.Parse(target)
	if err != nil {
		return target, &url.URL{}
	}
	if t.Scheme == "gemini" {
		return "/gemini/" + t.Host + t.RequestURI(), t
	}
	return t.String(), t
}

// Convert returns the gemtext page, whose URL is u, as an HTML fragment.
func Convert(page []byte, u string) []byte {
	base, err := url.Parse(u)
	if err != nil {
		base = &url.URL{}
	}
	images := GetConfig().ConvertImages
	var b strings.Builder
	pre, list := false, false
	text := func(tag, s string) {
		b.WriteString("<" + tag + ">" + html.EscapeString(strings.TrimSpace(s)) + "</" + tag + ">\n")
	}
	for _, line := range strings.Split(strings.TrimSuffix(string(page), "\n"), "\n") {
		line = strings.TrimSuffix(line, "\r")
		if list && !strings.HasPrefix(line, "* ") {
			b.WriteString("</ul>\n")
			list = false
		}
		switch {
		case strings.HasPrefix(line, "```"):
			if pre {
				b.WriteString("</pre>\n")
			} else {
				b.WriteString("<pre>")
			}
			pre = !pre
		case pre:
			b.WriteString(html.EscapeString(line) + "\n")
		case strings.HasPrefix(line, "=>") && len(strings.Fields(line[2:])) > 0:
			target := strings.Fields(line[2:])[0]
			label := strings.TrimSpace(strings.TrimPrefix(strings.TrimSpace(line[2:]), target))
			if label == "" {
				label = target
			}
			href, t := daemonURL(base, target)
			href, label = html.EscapeString(href), html.EscapeString(label)
			switch strings.ToLower(path.Ext(t.Path)) {
			case ".png", ".jpg", ".jpeg", ".gif", ".svg", ".webp":
				if images {
					b.WriteString(`<p><img src="` + href + `" alt="` + label + "\"></p>\n")
					continue
				}
			}
			b.WriteString(`<p><a href="` + href + `">` + label + "</a></p>\n")
		case strings.HasPrefix(line, "###"):
			text("h3", line[3:])
		case strings.HasPrefix(line, "##"):
			text("h2", line[2:])
		case strings.HasPrefix(line, "#"):
			text("h1", line[1:])
		case strings.HasPrefix(line, "* "):
			if !list {
				b.WriteString("<ul>\n")
				list = true
			}
			text("li", line[2:])
		case strings.HasPrefix(line, ">"):
			text("blockquote", line[1:])
		case line == "":
			b.WriteString("<br>\n")
		default:
			text("p", line)
		}
	}
	if list {
		b.WriteString("</ul>\n")
	}
	if pre {
		b.WriteString("</pre>\n")
	}
	return []byte(b.String())
}
