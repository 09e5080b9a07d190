// The JavaScript proxy of the JSF layer visibility tool (IlvFacesLayerVisibilityToolRenderer):
// a check box per layer of its view, listed from the capabilities of the view's servlet;
// unchecking a layer redraws the view without it. Messages go to the message box, if any.
function IlvFacesLayerVisibilityTool(layersId) {
    this.layersId = layersId;
    this.enabled = true;
    var tool = this;
    var previous = window.onload;
    window.onload = function(e) {
        if (previous) previous(e);
        tool.load();
    };
}

// Reads the layers of the view and writes one check box for each.
IlvFacesLayerVisibilityTool.prototype.load = function() {
    var view = this.view, div = document.getElementById(this.layersId), tool = this;
    if (!view || !div || !view.servletURL) return;
    if (this.style) div.style.cssText = this.style;
    if (this.styleClass) div.className = this.styleClass;
    var req = new XMLHttpRequest();
    req.open("GET", view.requestURL("capabilities"), true);
    req.onload = function() {
        var lines = req.responseText.split("\n"), names = [];
        for (var i = 0; i < lines.length; i++)
            if (lines[i].indexOf("layers=") == 0 && lines[i].length > 7)
                names = lines[i].substring(7).split(",");
        tool.show(div, names);
    };
    req.send();
};

IlvFacesLayerVisibilityTool.prototype.show = function(div, names) {
    var tool = this;
    div.innerHTML = "";
    if (this.title) {
        var t = document.createElement("div");
        t.appendChild(document.createTextNode(this.title));
        div.appendChild(t);
    }
    this.boxes = [];
    for (var i = 0; i < names.length; i++) {
        var label = document.createElement("label"), box = document.createElement("input");
        box.type = "checkbox";
        box.checked = true;
        box.disabled = !this.enabled;
        box.value = names[i];
        box.onclick = function() { tool.apply(); };
        label.appendChild(box);
        label.appendChild(document.createTextNode(" " + names[i]));
        div.appendChild(label);
        div.appendChild(document.createElement("br"));
        this.boxes.push(box);
    }
};

// Redraws the view with the checked layers.
IlvFacesLayerVisibilityTool.prototype.apply = function() {
    var shown = [];
    for (var i = 0; i < this.boxes.length; i++)
        if (this.boxes[i].checked) shown.push(this.boxes[i].value);
    this.view.layers = shown;
    this.view.refresh();
    if (this.messageBox && this.message) {
        var box = document.getElementById(this.messageBox.divId || this.messageBox);
        if (box) box.innerHTML = this.message;
    }
};
