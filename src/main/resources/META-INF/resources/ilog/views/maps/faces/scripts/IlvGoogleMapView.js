// The JavaScript proxy of the JSF Google map view (IlvFacesGoogleViewRenderer).
// Google's map script (API v2) can't be had: this plain form shows, in the view's div, the map
// image that the view's servlet draws from the view kept in the session.
function IlvGoogleMapView(divId) {
    this.divId = divId;
    this.ref = divId.replace(/_div$/, "");
    this.layers = null;
    IlvGoogleMapView.views.push(this);
}

IlvGoogleMapView.views = [];

// Sets the centre (latitude, longitude in degrees) and the zoom level of the view.
IlvGoogleMapView.prototype.setCenter = function(lat, lon, level) {
    this.lat = lat;
    this.lon = lon;
    this.level = level;
};

// The URL of a request of this view to its servlet, e.g. "capabilities".
IlvGoogleMapView.prototype.requestURL = function(request) {
    var sep = this.servletURL.indexOf("?") < 0 ? "?" : "&";
    return this.servletURL + sep + "request=" + request + "&view=" + encodeURIComponent(this.ref);
};

// Shows the image of the view's map, limited to this.layers when set.
IlvGoogleMapView.prototype.refresh = function() {
    var div = document.getElementById(this.divId);
    if (!div || !this.servletURL) return;
    var w = div.clientWidth || 400, h = div.clientHeight || 300;
    var url = this.requestURL("image") + "&width=" + w + "&height=" + h + "&format=jpeg";
    if (this.layers) url += "&layers=" + encodeURIComponent(this.layers.join(","));
    div.innerHTML = "";
    var img = document.createElement("img");
    img.src = url;
    img.alt = "";
    div.appendChild(img);
};

// The window load handler: draws every view of the page.
IlvGoogleMapView.onload = function() {
    for (var i = 0; i < IlvGoogleMapView.views.length; i++)
        IlvGoogleMapView.views[i].refresh();
};
