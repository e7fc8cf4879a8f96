window.appRevision = 2;
