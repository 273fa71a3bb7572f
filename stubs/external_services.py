#!/usr/bin/env python3
"""Stand-in for the outside services the grants service talks to, which cannot be reached here.

Over plain HTTP (--http-port): the auth service (GET /api/v1/users/current answers the user of a
bearer token listed in users.json, else 401; its base URI answers the probe), the Grants.gov REST
endpoints (they answer the HEAD probe) and the Grants.gov applicant WSDL.
Over HTTPS that requires a client certificate trusted by the stand-in (--https-port): the
Grants.gov applicant SOAP endpoint and the three NIH SOAP endpoints, each with its ?wsdl. A SOAP
request is answered with a SOAP fault: the stand-in offers no operations.
Python 3 standard library only; stubs/start.sh makes the certificates and starts it.
"""
import argparse
import json
import ssl
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import urlsplit

HERE = Path(__file__).resolve().parent
SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/"
SOAP_SERVICES = {
    "/gg/applicant": "ApplicantWebServices",
    "/nih/sads": "SubmissionAgencyDataService",
    "/nih/sil": "SubmissionImageService",
    "/nih/svs": "SubmissionValidationService",
}
REST_ENDPOINTS = {
    "/gg/rest/opportunities/search",
    "/gg/rest/opportunity/details",
    "/gg/rest/opportunity/attachments/download",
    "/gg/rest/opportunity/folder/download",
    "/gg/rest/opportunity/package/forms",
    "/gg/rest/forms/search",
}


def wsdl(name, location):
    return f"""<?xml version="1.0" encoding="UTF-8"?>
<wsdl:definitions xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/"
    name="{name}" targetNamespace="urn:{name}">
  <wsdl:service name="{name}">
    <wsdl:port name="{name}Port" binding="{name}Binding">
      <soap:address location="{location}"/>
    </wsdl:port>
  </wsdl:service>
</wsdl:definitions>
"""


def soap_fault(body):
    """A SOAP fault that names the operation asked for, or says that none was."""
    try:
        payload = list(ET.fromstring(body).find(f"{{{SOAP_NS}}}Body"))
        reason = f"Operation {payload[0].tag} is not offered" if payload else "No operation in the request"
    except (ET.ParseError, TypeError):
        reason = "Request is not a SOAP envelope"
    return f"""<?xml version="1.0" encoding="UTF-8"?>
<soapenv:Envelope xmlns:soapenv="{SOAP_NS}"><soapenv:Body><soapenv:Fault>
<faultcode>soapenv:Client</faultcode><faultstring>{reason}</faultstring>
</soapenv:Fault></soapenv:Body></soapenv:Envelope>
"""


class Handler(BaseHTTPRequestHandler):
    users = {}
    secure = False

    def answer(self, status, body="", content_type="application/json"):
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def route(self):
        url = urlsplit(self.path)
        if url.path in SOAP_SERVICES and url.query == "wsdl" and (self.secure or url.path == "/gg/applicant"):
            scheme = "https" if self.secure else "http"
            location = f"{scheme}://{self.headers.get('Host')}{url.path}"
            return self.answer(200, wsdl(SOAP_SERVICES[url.path], location), "text/xml")
        if self.secure:
            return self.answer(404, '{"error": "not found"}')
        if url.path == "/api/v1/users/current":
            token = self.headers.get("Authorization", "").removeprefix("Bearer ")
            if token in self.users:
                return self.answer(200, json.dumps(self.users[token]))
            return self.answer(401, '{"error": "unauthorized"}')
        if url.path in ("", "/") or (url.path in REST_ENDPOINTS and self.command == "HEAD"):
            return self.answer(200, "{}")
        return self.answer(404, '{"error": "not found"}')

    do_GET = do_HEAD = route

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.secure and urlsplit(self.path).path in SOAP_SERVICES:
            return self.answer(500, soap_fault(body), "text/xml; charset=utf-8")
        return self.answer(404, '{"error": "not found"}')


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--http-port", type=int, default=8091)
    parser.add_argument("--https-port", type=int, default=8443)
    parser.add_argument("--certs", default=str(HERE / "certs"))
    parser.add_argument("--users", default=str(HERE / "users.json"))
    args = parser.parse_args()
    Handler.users = json.loads(Path(args.users).read_text())

    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(f"{args.certs}/server.pem", f"{args.certs}/server.key")
    context.verify_mode = ssl.CERT_REQUIRED
    context.load_verify_locations(f"{args.certs}/client.pem")
    secure_handler = type("SecureHandler", (Handler,), {"secure": True})
    https = ThreadingHTTPServer(("localhost", args.https_port), secure_handler)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    ThreadingHTTPServer(("localhost", args.http_port), Handler).serve_forever()


if __name__ == "__main__":
    main()
